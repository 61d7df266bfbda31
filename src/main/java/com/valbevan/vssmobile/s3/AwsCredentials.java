/*
 * Reads the access key, secret key and table name from a properties resource through a lazily
 * created shared instance. The S3 and DynamoDB helpers take their credentials and table name from
 * it.
 */
package com.valbevan.vssmobile.s3;

import android.util.Log;

import java.util.Properties;

public class AwsCredentials 
{	
	private static AwsCredentials instance;
	
	private boolean credentialsValid = false;
	
	private String accessKey = null;
	private String secretKey = null;
	
	private String tableName = null;
	
	public AwsCredentials() {
		try {  
			Properties properties = new Properties();  
	        
			// The resource path is relative to this class's package. A missing or unreadable file
			// is only logged, and all three values stay null.
			properties.load(this.getClass().getResourceAsStream("AwsCredentials.properties"));
			
			accessKey = properties.getProperty("ACCESS_KEY_ID");
			secretKey = properties.getProperty("SECRET_KEY");
			
			tableName = properties.getProperty("TABLE_NAME");
			
			// Valid only when all three values are present, non-empty and not the placeholder
			// CHANGEME.
			if (accessKey != null && !accessKey.equals("") && !accessKey.equals("CHANGEME") 
					&& secretKey != null && !secretKey.equals("") && !secretKey.equals("CHANGEME") 
					&& tableName != null && !tableName.equals("") && !tableName.equals("CHANGEME")) {
				credentialsValid = true;
			}		
		} catch (Exception e) {
			Log.e("PropertyLoader", "Unable to read property file.");
		}
	}

	public static AwsCredentials getInstance() {
        if (instance == null) {
            instance = new AwsCredentials();
        }

        return instance;
    }
	
	public String getAccessKey() {
		return this.accessKey;
	}
	
	public String getSecretKey() {
		return this.secretKey;
	}
	
	public String getTableName() {
		return this.tableName;
	}

}
