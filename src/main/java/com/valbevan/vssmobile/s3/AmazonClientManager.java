/*
 * Lazily builds one S3 client and one DynamoDB client that share the credentials from
 * AwsCredentials and an HTTPS configuration, both set to the US West 2 region. Each getter calls
 * initClients first, so the clients are created on first use.
 */
package com.valbevan.vssmobile.s3;

import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.s3.AmazonS3Client;

public class AmazonClientManager 
{
    private AmazonS3Client s3Client = null;
    private AmazonDynamoDBClient dynamoDBClient = null;
    
	public AmazonClientManager() {
        
	}

    public AmazonS3Client getS3Client() {
        initClients();
        return s3Client;
    }
    
    public AmazonDynamoDBClient getDynamoDBClient() {
        initClients();
        return dynamoDBClient;
    }

    public void initClients() {
    	
        // If either client is missing, both are rebuilt, so the pair shares the same credentials
        // and configuration. Once both exist, later calls do nothing.
        if ( s3Client == null || dynamoDBClient == null ) {
        	Log.i(AmazonClientManager.class.getSimpleName(), "Creating New Clients.");
        	
            Region USWest2 = Region.getRegion(Regions.US_WEST_2);
            BasicAWSCredentials credentials = new BasicAWSCredentials(AwsCredentials.getInstance().getAccessKey(), AwsCredentials.getInstance().getSecretKey());
            ClientConfiguration configuration = new ClientConfiguration();
            configuration.setProtocol(Protocol.HTTPS);
            s3Client = new AmazonS3Client(credentials, configuration);
            s3Client.setRegion(USWest2);

            dynamoDBClient = new AmazonDynamoDBClient(credentials, configuration);
            dynamoDBClient.setRegion(USWest2);
        }       
        		
    }    
}
