/*
 * Reads and updates alarm event items in the DynamoDB table named in AwsCredentials, using the
 * DynamoDB client from MainActivity.cloudService. Items are keyed by devicesn and alarmtime, the
 * attributes used in key conditions and in the delete and update keys. The list methods return one
 * page at a time: callers pass null as the start key for the first page, then the previous
 * result's LastEvaluatedKey. The scan and query list methods return null when the service throws
 * an AmazonServiceException. updateStatus sets status to 1, while getUnReadEventTopCount counts
 * only items whose status is 0.
 */
package com.valbevan.vssmobile.s3;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.DeleteItemResult;
import com.amazonaws.services.dynamodbv2.model.DescribeTableRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ResourceNotFoundException;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamoDBManager {	
	
	/**
	 * Returns the table's status string, or an empty string when the status is null, the table
	 * does not exist or the service call fails.
	 */
	public static String getTableStatus() { 
		 
        try { 
        String status = MainActivity.cloudService.getDynamoDBClient().describeTable(
                 new DescribeTableRequest().withTableName( 
                 AwsCredentials.getInstance().getTableName())) 
                 .getTable().getTableStatus(); 
 
         return null == status ? "" : status; 
        } catch (ResourceNotFoundException ex) { 
         return ""; 
        } catch (AmazonServiceException ex) { 
        	ex.printStackTrace();
         return ""; 
        }         
	} 
	
	/**
	 * Scans for one device's items whose alarmtime lies between from and to, inclusive, by string
	 * comparison. Limit 5 caps the items read per call before the filter applies, so a page can
	 * hold fewer than 5 matches, even none, and still return a key to continue from.
	 */
	public static ScanResult getListWithTime(String devicesn, String from, String to, Map<String, AttributeValue> last) { 
		AmazonDynamoDBClient client = MainActivity.cloudService.getDynamoDBClient();
        ScanRequest scanRequest = new ScanRequest(); 
        scanRequest.setTableName(AwsCredentials.getInstance().getTableName()); 

		Condition scanCondition = new Condition() 
		    .withComparisonOperator(ComparisonOperator.BETWEEN) 
		    .withAttributeValueList(new AttributeValue().withS(from), 
		                            new AttributeValue().withS(to)); 

		Condition scanConditionDevice = new Condition() 
		    .withComparisonOperator(ComparisonOperator.EQ) 
		    .withAttributeValueList(new AttributeValue().withS(devicesn)); 

		Map<String, Condition> scanFilter = new HashMap<String, Condition>(); 
		// Both conditions sit in the scan filter, so the table is read page by page and matching
		// is done on the server after reading.
		scanFilter.put("alarmtime", scanCondition);
		scanFilter.put("devicesn", scanConditionDevice);

		scanRequest.setScanFilter(scanFilter); 
		scanRequest.withLimit(5); 
		scanRequest.withExclusiveStartKey(last); 

		ScanResult scanResult = null; 
        try { 
            scanResult = client.scan(scanRequest); 
        } catch (AmazonServiceException ase) { 
        	ase.printStackTrace();
        } 
 
		return scanResult; 
	}

	
	/**
	 * Scans for items whose devicesn equals any of the given values, reading five items per page.
	 * The IN condition gets one string value per list entry.
	 */
	public static ScanResult getList(Map<String, AttributeValue> last, List<String> devices) {
		AmazonDynamoDBClient client = MainActivity.cloudService.getDynamoDBClient();
        Condition condition = new Condition();
        List<AttributeValue> allValues = new ArrayList<AttributeValue>();
        for(int i=0; i<devices.size(); i++) {
        	AttributeValue av = new AttributeValue();
        	av.withS(devices.get(i));
        	allValues.add(av);
        }
		condition
	    	.withComparisonOperator(ComparisonOperator.IN)
	    	.withAttributeValueList(allValues);
		
		// the device condition is applied to the scan as a filter
		Map<String, Condition>  keyConditions = new HashMap<String, Condition>();
		keyConditions.put("devicesn", condition);
        
		ScanRequest scanRequest = new ScanRequest();
		scanRequest.withScanFilter(keyConditions);
		scanRequest.withLimit(5);
		scanRequest.withExclusiveStartKey(last);
		scanRequest.withTableName(AwsCredentials.getInstance().getTableName());
				
		ScanResult scanResult = null;
        try {
        	scanResult = client.scan(scanRequest);
        } catch (AmazonServiceException ase) {
        	ase.printStackTrace();
        }
		
		return scanResult;	
	}
	
	/**
	 * Deletes the item with this alarmtime and devicesn key. Service errors are not caught here
	 * and reach the caller.
	 */
	public static DeleteItemResult deleteItem(String id, String devicesn) {
		AmazonDynamoDBClient client = MainActivity.cloudService.getDynamoDBClient();
		
        HashMap<String, AttributeValue> key = new HashMap<String, AttributeValue>();
        key.put("alarmtime", new AttributeValue().withS(id));
        key.put("devicesn", new AttributeValue().withS(devicesn));
        
        return client.deleteItem(new DeleteItemRequest().withTableName(AwsCredentials.getInstance().getTableName())
    		.withKey(key));

	}
	
	/**
	 * Queries one device's items, or the given list with IN when it is non-null and non-empty, up
	 * to limit items per page.
	 */
	public static QueryResult getListByDevice(Map<String, AttributeValue> last, String device, List<String> devices, int limit) {
		AmazonDynamoDBClient client = MainActivity.cloudService.getDynamoDBClient();
        Condition condition = new Condition();
		Map<String, Condition>  keyConditions = new HashMap<String, Condition>();
		if(devices != null && devices.size()>0) {
		    List<AttributeValue> allValues = new ArrayList<AttributeValue>();
		    for(String id: devices) {
		    	AttributeValue av = new AttributeValue();
		    	av.withS(id);
		    	allValues.add(av);
		    }
			condition
		    	.withComparisonOperator(ComparisonOperator.IN)
		    	.withAttributeValueList(allValues);
		} else {
	        condition
			    	.withComparisonOperator(ComparisonOperator.EQ)
			    	.withAttributeValueList(new AttributeValue().withS(device));
		}
        
        keyConditions.put("devicesn", condition);
        
		QueryRequest scanRequest = new QueryRequest();
		scanRequest.withTableName(AwsCredentials.getInstance().getTableName());
		scanRequest.withKeyConditions(keyConditions);
		// false reads the range key in descending order, so the latest alarmtime comes first.
		scanRequest.setScanIndexForward(false);
		scanRequest.withLimit(limit);
		scanRequest.withExclusiveStartKey(last);
				
		QueryResult scanResult = null;
        try {
        	scanResult = client.query(scanRequest);
        } catch (AmazonServiceException ase) {
        	ase.printStackTrace();
        }
		
		return scanResult;	
	}
	
	
	// 获取7天内未读事件的总数，按limit分页查询
	public static int getUnReadEventTopCount(List<String> devices, int limit) {
        // Runs a separate paged COUNT query per device over the window from seven days before
        // DateUtils.getNow() to now, with both ends formatted and converted by DateUtils. The
        // query filter keeps only items whose numeric status is 0. Paging continues while a page
        // counts exactly limit matches, and a failed query ends that device's loop but keeps what
        // it had counted. Example with limit 10: page counts of 10, 10 and 3 give 23 after three
        // queries.
        AmazonDynamoDBClient client = MainActivity.cloudService.getDynamoDBClient();
		Date now = DateUtils.getNow();
		Date dAgo = DateUtils.addDays(now, -7);
		String ago = DateUtils.convertTimeZone(DateUtils.formatTimestamp(dAgo.getTime()), true);
		String dNow = DateUtils.convertTimeZone(DateUtils.formatTimestamp(now.getTime()), true);
		
		int count = 0;
		for(String device: devices) {
			Map<String, AttributeValue>  lastEvaluatedKey = null;
			boolean flag = true;
	        Condition condition = new Condition()
	    	.withComparisonOperator(ComparisonOperator.BETWEEN) 
	    	.withAttributeValueList(new AttributeValue().withS(ago), 
	    							new AttributeValue().withS(dNow)); 
			while(flag) {
		        QueryRequest queryRequest = new QueryRequest(); 
		        queryRequest.setTableName(AwsCredentials.getInstance().getTableName()); 
		        
		        Condition conditionDevice = new Condition()
		    		.withComparisonOperator(ComparisonOperator.EQ)
		    		.withAttributeValueList(new AttributeValue().withS(device));
		        
	    		Map<String, Condition>  conditions = new HashMap<String, Condition>();
	    		conditions.put("devicesn", conditionDevice);
				conditions.put("alarmtime", condition);
		        
				queryRequest.setKeyConditions(conditions);
				
				Condition conditionFilter = new Condition()
				.withComparisonOperator(ComparisonOperator.EQ)
				.withAttributeValueList(new AttributeValue().withN("0"));
			
				Map<String, Condition>  queryFilter = new HashMap<String, Condition>();
				queryFilter.put("status", conditionFilter);
				queryRequest.setQueryFilter(queryFilter);
				
				queryRequest.setScanIndexForward(false); 
				// COUNT returns only the number of matches, not the items, so getCount is the only
				// value read from each page.
				queryRequest.setSelect("COUNT");
				queryRequest.withLimit(limit);
				if(lastEvaluatedKey != null) {
					queryRequest.withExclusiveStartKey(lastEvaluatedKey);
				}
		 		
				QueryResult queryResult = null; 
		        try { 
		        	queryResult = client.query(queryRequest); 
		        	count += queryResult.getCount(); 
		        	lastEvaluatedKey = queryResult.getLastEvaluatedKey();
		        } catch(Exception e) {
		        	flag = false;
		        	continue;
		        }
		        if(queryResult.getCount() < limit) flag = false;
			}
		}
 	
		return count;
	}

	/**
	 * Queries one device's items with alarmtime between from and to inclusive, newest first, at
	 * most limit per page. Returns null if the service call fails.
	 */
	public static QueryResult getListWithTimeByDevice(String device, String from,
			String to, Map<String, AttributeValue> last, int limit) {
		AmazonDynamoDBClient client = MainActivity.cloudService.getDynamoDBClient();
        QueryRequest queryRequest = new QueryRequest(); 
        queryRequest.setTableName(AwsCredentials.getInstance().getTableName()); 

		Condition condition = new Condition() 
		    .withComparisonOperator(ComparisonOperator.BETWEEN) 
		    .withAttributeValueList(new AttributeValue().withS(from), 
		                            new AttributeValue().withS(to)); 

		Condition conditionDevice = new Condition() 
		    .withComparisonOperator(ComparisonOperator.EQ) 
		    .withAttributeValueList(new AttributeValue().withS(device)); 

	    Map<String, Condition>  keyConditions = new HashMap<String, Condition>();
	    keyConditions.put("alarmtime", condition);
	    keyConditions.put("devicesn", conditionDevice);
	    
		queryRequest.withKeyConditions(keyConditions); 
		queryRequest.setScanIndexForward(false); 
		queryRequest.withLimit(limit);
		queryRequest.withExclusiveStartKey(last); 
		
		QueryResult queryResult = null; 
        try { 
        	queryResult = client.query(queryRequest); 
        } catch (AmazonServiceException ase) { 
        	ase.printStackTrace();
        }
		
		return queryResult; 
	}
	
	/**
	 * Sets the item's numeric status to 1, a value getUnReadEventTopCount does not count. A PUT
	 * update on a missing key creates a new item with that key. Any exception yields null.
	 */
	public static UpdateItemResult updateStatus(String devicesn, String alarmtime) {
		AmazonDynamoDBClient client = MainActivity.cloudService.getDynamoDBClient();
		
		Map<String, AttributeValue> key = new HashMap<String, AttributeValue>();
		key.put("devicesn", new AttributeValue().withS(devicesn));
		key.put("alarmtime", new AttributeValue().withS(alarmtime));
		
		Map<String, AttributeValueUpdate> attributes = new HashMap<String, AttributeValueUpdate>();
		attributes.put("status", new AttributeValueUpdate()
			.withAction("PUT")
			.withValue((new AttributeValue()).withN("" + 1)));

		UpdateItemResult result = null;
		try {
			result = client.updateItem(
					AwsCredentials.getInstance().getTableName(), key, attributes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Works like updateStatus but writes alarmlevel as a number; for example, 2 is sent as the
	 * number string "2".
	 */
	public static UpdateItemResult updateAlarmLevel(String devicesn, String alarmtime, int alarmlevel) {
		AmazonDynamoDBClient client = MainActivity.cloudService.getDynamoDBClient();
		
		Map<String, AttributeValue> key = new HashMap<String, AttributeValue>();
		key.put("devicesn", new AttributeValue().withS(devicesn));
		key.put("alarmtime", new AttributeValue().withS(alarmtime));
		
		Map<String, AttributeValueUpdate> attributes = new HashMap<String, AttributeValueUpdate>();
		attributes.put("alarmlevel", new AttributeValueUpdate()
			.withAction("PUT")
			.withValue((new AttributeValue()).withN(alarmlevel + "")));

		UpdateItemResult result = null;
		try {
			result = client.updateItem(
					AwsCredentials.getInstance().getTableName(), key, attributes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
		
}
