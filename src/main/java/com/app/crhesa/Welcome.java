/*
 * A full-screen welcome activity that fills the description text and ensures the
 * CR_Hotels_Discoverer folder exists on external storage. One button opens a fixed PDF from that
 * folder in whatever viewer app handles its MIME type. openFile builds the view intent, and
 * getMimeType derives the type from the file extension.
 */
package com.app.crhesa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Welcome extends Activity{

	TextView txtDesc;
	
	String filePath;

	String dumImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                          WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.welcome);
		
		// Creates the folder if needed and ignores whether mkdirs succeeded. A missing file
		// surfaces later, when the viewer app tries to open it.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CR_Hotels_Discoverer";
	    File mFilePath = new File(filePath);
	    if(!mFilePath.exists())
	    {
	    	if(mFilePath.mkdirs())
	    	{
	    		
	    	}
	    }
		
	    
		txtDesc = (TextView)findViewById(R.id.txtDesc);
		txtDesc.setText("Welcome to the Northwind Lodging Company.\n\nThe Northwind Lodging Company is one of the "
				+ "world's largest and most dynamic hotel companies. It has a fantastic portfolio of more than 1,340 hotels "
				+ "in operation and under development, a global footprint covering over 105 countries and territories and a "
				+ "powerful set of global brands: Aurelia Collection, Meridian Azure, Meridian, Meridian Crimson, Harbor Square, "
				+ "Harbor Lodge by Meridian and Valley Lodges & Residences By Northwind.\n\n"
				+ "With our long, successful history in global hospitality, the Northwind Lodging Company has a rich expertise "
				+ "across all key segments, all business models, plus a strong and expanding revenue generation capability. Our "
				+ "88,000 inspiring people collectively deliver system-wide revenues of $7.5 billion.");
		
		Button btnvFact = (Button)findViewById(R.id.btnvFact);
		Button btneFact = (Button)findViewById(R.id.btneFact);
		
        btnvFact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The file name is fixed in code, so the button works only when that file has been
            	// placed in the folder.
            	dumImg = "Carlson.pdf";
            	openFile(filePath + "/" + dumImg);
            }
        });
	}
	
	protected void openFile(String fileName) {
		try {
		        File f = new File(fileName);
		        Uri uri = Uri.fromFile(f);
		        
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		       
		        intent.setDataAndType(uri, getMimeType(fileName));
		        startActivity(intent);
		} catch (Exception e) {
		        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}
	

	
	
	/**
	 * Takes the extension after the last dot, looks it up in the platform MIME map and returns
	 * null if none is known. For example, ".../guide.pdf" gives "pdf" and then "application/pdf".
	 */
	public static String getMimeType(String url)
	{
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) {
	        final MimeTypeMap mime = MimeTypeMap.getSingleton();
	        type = mime.getMimeTypeFromExtension(extension);
	    }
	    return type;
	}	
}
