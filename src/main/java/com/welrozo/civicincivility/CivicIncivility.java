package com.welrozo.civicincivility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.InputStream;

public class CivicIncivility extends Activity {
	/**
	 * Set in onCreate and used by the helper classes for dialogs and file access. It stays null in
	 * an instance finished as a duplicate launch.
	 */
	public static Activity activity = null;
	
    private Game game = null;

    // Inspect persistent data and, if necessary, show the end-user agreement.

    private void scheduleEulaCheck() {
    	// The check may show a dialog, so it is posted to the UI thread.
    	activity.runOnUiThread(new EulaDialogRunner(this));
    }
    
    // Read the embedded end-user agreement.
    
    final CharSequence readEula() {
    	DataInputStream dis;
    	InputStream eulaStream = null;
    	Resources resources = null;
    	CharSequence cs = null;
    	
    	resources = getResources();
    	try {
    		eulaStream = resources.openRawResource(R.raw.eula);
    	} catch (Exception exc) {
    	}
    	if (eulaStream != null) {
    		dis = new DataInputStream(eulaStream);
    		String s = "", z = "";
    		// "E-O-F" works as a sentinel, so a resource line that reads exactly "E-O-F" also ends
    		// reading. A read error keeps the text read so far.
    		while (!s.equals("E-O-F")) {
    			try {
    				s = dis.readLine();
		    		if (s == null) {
		    			s = "E-O-F";
		    		} else {
		    			z += s + "\n";
		    		}
    			} catch (Exception exc) {
    				s = "E-O-F";
    			}
    		}
    		try {
				eulaStream.close();
			} catch (Exception e1) {
			}
			// cs stays null when the resource cannot be opened.
			cs = z.subSequence(0, z.length());
    	}
    	return cs;
    }

    // This routine is called when all is well with the EULA.

    public void startGame() {
    	if (game == null) {
	        Game gameView = new Game(activity);
	
	        // Show our one and only view, and make it the focus so it gets the keydown events.
	        activity.setContentView(gameView);
	        gameView.setFocusable(true);
	        gameView.setFocusableInTouchMode(true);
    	}
    }

    // Keep the landscape orientation when the configuration changes.

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is requested again on every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // Finish duplicate launcher starts, then check the end-user agreement.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Take evasive action in case the user started it again from the launcher
        // while it is not the task root.
        
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        
        activity = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        scheduleEulaCheck();
    }

    // When no longer running, exit the process.

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the task root ends the process, so finishing a duplicate leaves the running game
        // alive.
        if (isTaskRoot()) {
            System.exit(0);
        }
    }
}
