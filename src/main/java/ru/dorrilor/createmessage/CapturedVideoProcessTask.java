package ru.dorrilor.createmessage;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

// AsyncTask resolving the path of a captured video
// and adding it to the message media.
class CapturedVideoProcessTask extends AsyncTask<Intent, Void, String> {

  CreateMessageActivity activity;
  
  String capturedVideoFilePath;
  
  public CapturedVideoProcessTask(CreateMessageActivity activity,
			String capturedVideoFilePath) {
	  this.activity=activity;
	  this.capturedVideoFilePath=capturedVideoFilePath;
  }
  
  /**
   * Rebinds the task to the recreated activity, so callbacks after a configuration change reach
   * the live instance instead of the destroyed one.
   */
  public void changeActivity(CreateMessageActivity activity) {
	  this.activity=activity;	  
  }
  
  // Before starting background thread
  @Override
  protected void onPreExecute() {
	  activity.capturedVideoProcessThreadStarted();
  }
  
  // Resolving the video path in the background thread;
  // returns the error text or null on success
  @Override
  protected String doInBackground(Intent... params) {

	  // Stays null on success; any exception is turned into its text and handed to onPostExecute.
	  String error=null;
	  try {
		  Intent data = params[0];
		  // Overwrites the stored path with the resolved one; onPostExecute reads this field on
		  // the UI thread once the work completes.
		  capturedVideoFilePath = activity.findCorrectVideoPath(data, capturedVideoFilePath);
	  }
	  catch(Exception ex)
	  {
		  Log.e("CapturedVideoProcessTask", ex.toString());
		  ex.printStackTrace();
		  error=ex.toString();
	  }
       
      return error;
  }
  
  // After completing background task
  @Override
  protected void onPostExecute(String error) {
	  if(error==null)
	  {
		  Log.i("gallery size", "h="+activity.gallery.getHeight());
		  activity.addMedia(capturedVideoFilePath, 1);
		  activity.capturedVideoProcessThreadFinished();
	  }
	  else
	  {
		  activity.capturedVideoProcessThreadFinished();
		  activity.showError(error);
	  }
  }
}
