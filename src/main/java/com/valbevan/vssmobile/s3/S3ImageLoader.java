/*
 * Downloads an image object from a fixed S3 bucket with the S3 client held by
 * MainActivity.cloudService and decodes it into a half-size bitmap. loadBitmap fetches the object
 * by key, readAllBytes drains its stream into memory, and the bytes are then decoded from a byte
 * array stream.
 */
package com.valbevan.vssmobile.s3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.valbevan.vssmobile.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class S3ImageLoader {
	
	private static ObjectListing cachedListing = null;
	
	public static AmazonS3Client getS3Client() {
		return MainActivity.cloudService.getS3Client();
	}
	
	/**
	 * Returns null when the download or read fails, or when BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap loadBitmap(String key)
	{
		Bitmap bitmap = null;
		byte[] imageBuf = null;

		try
		{
			S3Object s3Object = getS3Client().getObject("us-west-2-aps-cloud-storage", key);            
            InputStream inputStream = s3Object.getObjectContent();
        
			imageBuf = readAllBytes(inputStream);
			
			s3Object.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		if (imageBuf != null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 2 halves width and height, e.g. 1280x720 decodes to 640x360, a quarter
			// of the pixels.
			opts.inSampleSize = 2;
			
			InputStream bitmapStream = new ByteArrayInputStream(imageBuf);
			SoftReference<Bitmap> ref = new SoftReference<Bitmap>(BitmapFactory.decodeStream(bitmapStream, null, opts));
			bitmap = ref.get();
			try 
			{
				bitmapStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}			
		
		return bitmap;
	}	
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns 0 or less, closes it and returns
	 * the collected bytes. On any error it closes both streams and returns null.
	 */
	protected static byte[] readAllBytes(InputStream in)
	{
		byte[] bytes = null;
		ByteArrayOutputStream baoStream = null;
		
		try 
		{
			baoStream = new ByteArrayOutputStream(8196);
			
			byte[] buf = new byte[1024];		
			int len;
			
			while ((len = in.read(buf)) > 0) 
			{
				baoStream.write(buf, 0, len);
			}
			
			in.close();
			baoStream.close();
			
			bytes = baoStream.toByteArray();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();	
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (baoStream != null) {
                try {
                    baoStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
		}	
			
		return bytes;
	}
}
