/*
 * Turns a screen of twelve image tiles into a sound-and-picture toy driven by four states: the
 * chosen mode (nMode), whether a memory has been set and is waiting for a long press (bWaiting,
 * bMemorySet), and whether a drive sequence is in progress (bMDriving). The flow runs as follows.
 * selectMemory picks a mode, tapping the memory image arms it with a looping waiting sound, and a
 * long press on the left handle plays the mode's change sound and picture. A clutch tap then
 * chains trigger, start and looping waiting sounds, and a left-handle tap during that drive shows
 * the mode's final picture until its sound ends. Tapping the middle column tiles resets everything
 * to no mode. MediaPlayer instances held in fields are stopped and released before being replaced,
 * and the shared Handler delays the clutch image restore and the trial signal steps.
 */
package jp.com.evvalia;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class EvvaLiaActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
	private ImageView ivImg10, ivImg11, ivImg20, ivImg21, ivImg12, ivImg13, ivLeftHandle, ivRightHandle, ivClutch, ivMemory;
	/**
	 * True from a memory-image tap until the long press on the left handle; while true,
	 * left-handle taps only replay a short sound.
	 */
	private boolean bWaiting = false;
	/**
	 * Set as soon as the clutch is tapped and cleared when the drive sound ends, when the trigger
	 * finds nothing armed, or in onStop; while true, further clutch taps and the reset tiles are
	 * ignored.
	 */
	private boolean bMDriving = false;
	/**
	 * Stays false when the memory image is tapped with no mode chosen, which makes the trigger
	 * sequence abort.
	 */
	private boolean bMemorySet = false;
	private LinearLayout llMemoryMenu;
	private final int MODE_NONE= 0;
	private final int MODE_ACCEL= 1;
	private final int MODE_TRIAL= 2;
	private final int MODE_BOOSTER= 3;
	private int nMode = MODE_NONE;
	/**
	 * Counts trial signal steps 0 to 3 inside runSignal; reset to 0 on each trial long press.
	 */
	private int nSignalCnt;
	/**
	 * Created with the activity on the main thread, so every posted runnable runs on the UI thread
	 * and may touch views directly.
	 */
	private Handler handler = new Handler();
	private Runnable runnable;
	private Runnable runSignal;
	
	/**
	 * Base pixel sizes of the memory image per mode; setLayout multiplies them in place by the
	 * screen scale, so it must run only once per instance or they would be scaled twice.
	 */
	private int nAccelWidth= 65, nAccelHeight= 202;
	private int nTrialWidth= 303, nTrialHeight= 269;
	private int   nBoosterWidth= 150, nBoosterHeight= 295;
	private MediaPlayer mpLeftHandle_on = null, mpWaiting = null, mpMDriveStart = null, mpMDriveWaiting = null, mpMDriveDo = null, mp_change = null;
	private ImageView imageView;
	/**
	 * One dialog reused for every mode picture; each use swaps its content view before show.
	 */
	private Dialog m_AnimDlg = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトル非表示
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		setLayout();
		
		// Built after setContentView so the dialog style and the no-title request apply before any
		// content is set.
		m_AnimDlg = new Dialog( EvvaLiaActivity.this, R.style.DialogEffect);
		m_AnimDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Sizes the 4-by-3 grid so every tile keeps a 173:83 ratio and the whole grid fits the screen.
	 * It takes the smaller of the width-based and height-based scales. For example, on 1920x1080
	 * the width gives 640 px (scale 3.699) and the height gives 270 px (scale 3.253), so tiles
	 * become 563x270 and fCalc becomes 3.253.
	 */
	private void setLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A third of the screen width per column, since there are three columns; for 1080 px this
        // gives 360 px and a height of (int)(83 * 2.081 + 0.5) = 173.
        int nWidth = (metrics.widthPixels) / 3;
        float fCalc = (float)nWidth / 173;
        int nHeight = (int)(83 * fCalc + 0.5);
        // A quarter of the screen height per row, since there are four rows; the width is then
        // derived from the same 173:83 ratio.
        int nHeightCalc = (metrics.heightPixels) / 4;
        float fCalcHeight = (float)nHeightCalc / 83;
        int nWidthCalc = (int)(173 * fCalcHeight + 0.5);
        if(fCalc > fCalcHeight){
       		fCalc = fCalcHeight;
       		nWidth = nWidthCalc;
       		nHeight= nHeightCalc;
        }
        
       	ImageView ivTemp00 = findViewById(R.id.driver_0_0);
		ivTemp00.getLayoutParams().height = nHeight;
		ivTemp00.getLayoutParams().width = nWidth;

		ivImg10 = findViewById(R.id.driver_1_0);
		ivImg10.getLayoutParams().height = nHeight;
		ivImg10.getLayoutParams().width = nWidth;
		
		ivImg20 = findViewById(R.id.driver_2_0);
		ivImg20.getLayoutParams().height = nHeight;
		ivImg20.getLayoutParams().width = nWidth;
        
		ImageView ivTemp01 = findViewById(R.id.driver_0_1);
		ivTemp01.getLayoutParams().height = nHeight;
		ivTemp01.getLayoutParams().width = nWidth;

	    ivImg11 = findViewById(R.id.driver_1_1);
	    ivImg11.getLayoutParams().height = nHeight;
	    ivImg11.getLayoutParams().width = nWidth;
	    ivImg11.setOnClickListener(this);
	    // The two middle tiles act as reset buttons only after a memory is set; they start
	    // unclickable.
	    ivImg11.setClickable(false);
		
	    ivImg21 = findViewById(R.id.driver_2_1);
	    ivImg21.getLayoutParams().height = nHeight;
	    ivImg21.getLayoutParams().width = nWidth;

		ivLeftHandle = findViewById(R.id.driver_0_2);
		ivLeftHandle.getLayoutParams().height = nHeight;
		ivLeftHandle.getLayoutParams().width = nWidth;
		ivLeftHandle.setOnClickListener(this);
		// The left handle needs both listeners: a tap replays or finishes sounds, and a long press
		// fires the mode change.
		ivLeftHandle.setOnLongClickListener(this);

	    ivImg12 = findViewById(R.id.driver_1_2);
	    ivImg12.getLayoutParams().height = nHeight;
	    ivImg12.getLayoutParams().width = nWidth;
	    ivImg12.setOnClickListener(this);
	    ivImg12.setClickable(false);
	    
	    ivRightHandle = findViewById(R.id.driver_2_2);
	    ivRightHandle.getLayoutParams().height = nHeight;
	    ivRightHandle.getLayoutParams().width = nWidth;
	    ivRightHandle.setOnClickListener(this);
		
       	ImageView ivTemp03 = findViewById(R.id.driver_0_3);
		ivTemp03.getLayoutParams().height = nHeight;
		ivTemp03.getLayoutParams().width = nWidth;

	    ivImg13 = findViewById(R.id.driver_1_3);
	    ivImg13.getLayoutParams().height = nHeight;
	    ivImg13.getLayoutParams().width = nWidth;

	    ivClutch = findViewById(R.id.driver_2_3);
	    ivClutch.getLayoutParams().height = nHeight;
	    ivClutch.getLayoutParams().width = nWidth;
	    ivClutch.setOnClickListener(this);
	    
	    // Rounds to nearest using the same scale as the tiles; with scale 2.081, 65x202 becomes
	    // 135x420.
	    nAccelWidth = (int)(nAccelWidth * fCalc + 0.5);
        nAccelHeight = (int)(nAccelHeight * fCalc + 0.5);
	    nTrialWidth = (int)(nTrialWidth * fCalc + 0.5);
        nTrialHeight = (int)(nTrialHeight * fCalc + 0.5);
	    nBoosterWidth = (int)(nBoosterWidth * fCalc + 0.5);
        nBoosterHeight = (int)(nBoosterHeight * fCalc + 0.5);
	    
	    llMemoryMenu = findViewById(R.id.MemoryLayout);
	    
	    ivMemory = findViewById(R.id.memory_set);
	    // Hidden and unclickable until selectMemory shows it with a mode's picture.
	    ivMemory.setVisibility(ImageView.INVISIBLE);
	    ivMemory.setOnClickListener(this);
	    ivMemory.setClickable(false);
	}
	
	/**
	 * Routes taps by view id; each branch checks the state flags first, so taps made in the wrong
	 * state do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.memory_set:
			bWaiting = true;
			bMemorySet = true;
			// Swaps the middle and right tiles to the mode's themed pictures; with no mode, only
			// bMemorySet is reverted while bWaiting stays true.
			switch(nMode){
			  case MODE_ACCEL:
					ivImg10.setImageResource(R.drawable.evvalia_x1_y0);
					ivImg11.setImageResource(R.drawable.evvalia_x1_y1_accel);
					ivImg12.setImageResource(R.drawable.evvalia_x1_y2_accel);
					ivImg20.setImageResource(R.drawable.evvalia_x2_y0);
					ivImg21.setImageResource(R.drawable.evvalia_x2_y1);
					ivImg13.setImageResource(R.drawable.evvalia_x1_y3_red);
				break;
			   case MODE_TRIAL:
					ivImg10.setImageResource(R.drawable.evvalia_x1_y0_trial);
					ivImg11.setImageResource(R.drawable.evvalia_x1_y1_trial);
					ivImg12.setImageResource(R.drawable.evvalia_x1_y2_trial);
					ivImg20.setImageResource(R.drawable.evvalia_x2_y0_trial);
					ivImg21.setImageResource(R.drawable.evvalia_x2_y1_trial);
					ivImg13.setImageResource(R.drawable.evvalia_x1_y3_blue);
					break;
			  case MODE_BOOSTER:
					ivImg10.setImageResource(R.drawable.evvalia_x1_y0_booster);
					ivImg11.setImageResource(R.drawable.evvalia_x1_y1_booster);
					ivImg12.setImageResource(R.drawable.evvalia_x1_y2_booster);
					ivImg20.setImageResource(R.drawable.evvalia_x2_y0);
					ivImg21.setImageResource(R.drawable.evvalia_x2_y1);
					ivImg13.setImageResource(R.drawable.evvalia_x1_y3_red);
					 break;
			  default: bMemorySet = false; break;
			 }
			 ivMemory.setVisibility(ImageView.INVISIBLE);
			 // From here the middle tiles can reset the armed mode.
			 ivImg11.setClickable(true);
			 ivImg12.setClickable(true);
			 
			 MediaPlayer mp_memory_on = MediaPlayer.create(this, R.raw.memory_on);
			 // The waiting player is kept in a field so the long press, a reset or onStop can stop
			 // it while it loops.
			 mpWaiting = MediaPlayer.create(this, R.raw.waiting);
			 mp_memory_on.start();
			 // The waiting loop starts only after the memory-on sound finishes, and the one-shot
			 // player releases itself.
			 mp_memory_on.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
					if(mpWaiting != null){
					  mpWaiting.setLooping(true);
					  mpWaiting.start();
					}
				}
			 });
			 
			break;
		  case R.id.driver_1_1:
		  case R.id.driver_1_2:
			// Reset is refused mid-drive and when no mode is set.
			if(!bMDriving && nMode != MODE_NONE){
				if(mpWaiting != null){
			      mpWaiting.stop();
			      mpWaiting.release();
			      mpWaiting = null;
			      bWaiting = false;
				}
			  
			  ivImg10.setImageResource(R.drawable.evvalia_x1_y0);
			  ivImg11.setImageResource(R.drawable.evvalia_x1_y1);
			  ivImg12.setImageResource(R.drawable.evvalia_x1_y2);
			  ivImg13.setImageResource(R.drawable.evvalia_x1_y3);
			  ivImg20.setImageResource(R.drawable.evvalia_x2_y0);
			  ivImg21.setImageResource(R.drawable.evvalia_x2_y1);
			  
			  // Brings the mode menu back so selectMemory can be used again.
			  llMemoryMenu.setVisibility(LinearLayout.VISIBLE);
			  ivImg11.setClickable(false);
			  ivImg12.setClickable(false);
			  
			  nMode = MODE_NONE;
			  bMemorySet = false;
			  
			  MediaPlayer mp_memory_off = MediaPlayer.create(this, R.raw.memory_off);
			  mp_memory_off.start();
			  mp_memory_off.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer player) { player.release(); }
			  });
			  // Stops a change sound still playing from the last long press.
			  if(mp_change != null){
			    mp_change.stop();
			    mp_change.reset();
			    mp_change.release();
			    mp_change = null;
			  }
			  // Cancels any pending trial signal step so it cannot repaint the top-left tile after
			  // the reset.
			  handler.removeCallbacks(runSignal);
			}
			
		 break;
		  case R.id.driver_0_2:
			// While armed, each tap restarts the short sound from the beginning by releasing the
			// previous player first.
			if(bWaiting){
			  if(mpLeftHandle_on != null){
			    mpLeftHandle_on.stop();
			    mpLeftHandle_on.release();
			    mpLeftHandle_on = null;
			  }
			  mpLeftHandle_on = MediaPlayer.create(this, R.raw.lefthandle_on);
			  mpLeftHandle_on.start();
			}
			else if(bMDriving){
				imageView = new ImageView(this);
				switch(nMode){
				  case MODE_ACCEL: imageView.setImageResource(R.drawable.md_accel);break;
				  case MODE_TRIAL: imageView.setImageResource(R.drawable.md_trial);break;
				  case MODE_BOOSTER: imageView.setImageResource(R.drawable.md_booster);break;
				}
				m_AnimDlg.setContentView(imageView);
				m_AnimDlg.show();
				
				if(mpMDriveWaiting != null){
					mpMDriveWaiting.stop();
					mpMDriveWaiting.release();
					mpMDriveWaiting = null;
				}
				
				if(mpMDriveStart != null){
					mpMDriveStart.stop();
					mpMDriveStart.release();
					mpMDriveStart = null;
				}
				
				if(mpMDriveDo != null){
					mpMDriveDo.release();
				}
				// Trial mode has its own final sound; every other mode, including none, uses the
				// common one.
				if(nMode == MODE_TRIAL){
					  mpMDriveDo = MediaPlayer.create(this, R.raw.mdrive_do_trial);
				  }
				  else{
					  mpMDriveDo = MediaPlayer.create(this, R.raw.mdrive_do);
				  }
				mpMDriveDo.start();
				// Only this completion clears bMDriving after a normal drive, so the clutch stays
				// locked until the sound ends.
				mpMDriveDo.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer player) {
							bMDriving = false;
							m_AnimDlg.dismiss();
					}
				  });
			}
		 break;
		  case R.id.driver_2_3:
			if(!bMDriving){
				MediaPlayer mpTriger = MediaPlayer.create(this, R.raw.mdrive_triger);
				// Players from a tap whose drive never started are released before they are replaced.
				if(mpMDriveStart != null) mpMDriveStart.release();
				if(mpMDriveWaiting != null) mpMDriveWaiting.release();
				
				  if(nMode == MODE_TRIAL){
					  mpMDriveStart = MediaPlayer.create(this, R.raw.mdrive_start_trial);
				  }
				  else{
					  mpMDriveStart = MediaPlayer.create(this, R.raw.mdrive_start);
				  }
				  mpMDriveWaiting = MediaPlayer.create(this, R.raw.mdrive_waiting);
				  
				  mpTriger.start();
				  mpTriger.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer player) {
							player.release();
							// Checked when the trigger sound ends rather than at tap time, so the
							// drive goes on only if a mode is set, the long press has already
							// cleared bWaiting, and a memory was set.
							if(nMode == MODE_NONE || bWaiting || !bMemorySet){
								bMDriving = false;
								return;
							}
							else if(mpMDriveStart != null){
							  mpMDriveStart.start();
							}	
						}
					  });
				
				  // Chains the looping waiting sound after the start sound; it keeps looping until
				  // the left-handle tap or onStop stops it.
				  mpMDriveStart.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer player) {
							if(mpMDriveWaiting != null){
							  mpMDriveWaiting.setLooping(true);
							  mpMDriveWaiting.start();
							}
						}
				   });
				
				// Shows the pressed clutch image, and doClutch restores it 100 ms later.
				ivClutch.setImageResource(R.drawable.evvalia_x2_y3_clutch);
				doClutch();
				// Set last but synchronously, so all completion callbacks, which run later, see it
				// as true.
				bMDriving = true;
			}
		 break;
		}
	}
	
   @Override
  public boolean onLongClick(View v) {
	    // Fires only while armed; returning true consumes the long press so Android does not also
	    // deliver onClick for it.
	    if(v.getId() == R.id.driver_0_2 && bWaiting){
	    	imageView = new ImageView(this);
	    	bWaiting = false;
	    	if(mpWaiting != null){
	          mpWaiting.stop();
	          mpWaiting.reset();
	          mpWaiting.release();
	          mpWaiting = null;
	    	}
	    	 // With no mode set, mp_change stays null, so neither sound nor dialog follows.
	    	 mp_change = null;
	         switch(nMode){
	            case MODE_ACCEL: 
	          	      mp_change = MediaPlayer.create(this, R.raw.change_accel); 
	          	      imageView.setImageResource(R.drawable.img_accel);
	          	      m_AnimDlg.setContentView(imageView);
	          	      m_AnimDlg.show();
	          	      break;
	            case MODE_TRIAL: 
	          	      mp_change = MediaPlayer.create(this, R.raw.change_trial);
	          	      imageView.setImageResource(R.drawable.img_trial);
	          	      
	          	      // Step the signal image through its stages, then show the dialog
	          	      nSignalCnt =0;
	          	      // Self-reposting steps: the first runs 2500 ms after the press and the rest
	          	      // 1000 ms apart. The three signal images appear at 2.5, 3.5 and 4.5 s, and
	          	      // the final image and dialog at 5.5 s.
	          	      runSignal = new Runnable(){
	          	    	  public void run(){
	          	    		  if(nSignalCnt == 0){
	          	    			  ivImg10.setImageResource(R.drawable.evvalia_x1_y0_trial1);
	          	    			  nSignalCnt++;
	          	    			  handler.postDelayed(runSignal, 1000);
	          	    		  }
	          	    		  else if(nSignalCnt == 1){
	          	    			  ivImg10.setImageResource(R.drawable.evvalia_x1_y0_trial2);
	          	    			  nSignalCnt++;
	          	    			  handler.postDelayed(runSignal, 1000);
	          	    		  }
	          	    		  else if(nSignalCnt == 2){
	          	    			  ivImg10.setImageResource(R.drawable.evvalia_x1_y0_trial3);
	          	    			  nSignalCnt++;
	          	    			  handler.postDelayed(runSignal, 1000);
	          	    		  }
	          	    		  else{
	          	    			  ivImg10.setImageResource(R.drawable.evvalia_x1_y0_trial4);
	          	    			  m_AnimDlg.setContentView(imageView);
			          	      m_AnimDlg.show();
	          	    		  }
	          	    	  }
	          	      };
	          	      handler.postDelayed(runSignal, 2500);
	          	      
	          	      break;
	            case MODE_BOOSTER: 
	          	      mp_change = MediaPlayer.create(this, R.raw.change_booster); 
	          	      imageView.setImageResource(R.drawable.img_booster);
	          	      m_AnimDlg.setContentView(imageView);
	          	      m_AnimDlg.show();
	          	      break;
	        }
	         // The change sound starts at once, even in trial mode while the signal steps are
	         // still pending.
	         if(mp_change != null){
	            mp_change.start();
	            mp_change.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer player) {
						// The dialog closes when the change sound ends, and the trial tile returns
						// to its plain trial picture.
						m_AnimDlg.dismiss();
						if(nMode == MODE_TRIAL) ivImg10.setImageResource(R.drawable.evvalia_x1_y0_trial);
					}
	            	
	            });
	         }
	    }
		return true;
 }
	
  /**
   * Stops the two looping players so no sound continues off-screen, and clears the flags so the
   * next trigger aborts instead of resuming a drive.
   */
  protected void onStop(){
	  super.onStop();
	 
      if(mpWaiting != null){
        mpWaiting.stop();
        mpWaiting.reset();
        mpWaiting.release();
        mpWaiting = null;
        bWaiting = false;
        bMemorySet = false;
      }

      if(mpMDriveWaiting != null){
	    mpMDriveWaiting.stop();
	    mpMDriveWaiting.reset();
	    mpMDriveWaiting.release();
	    mpMDriveWaiting = null;
	    bMDriving = false;
	    bMemorySet = false;
      }
  }
  
  /**
   * Applies the chosen mode. It sizes the memory image with the scaled dimensions from setLayout,
   * plays the mode's call sound, and makes the image tappable so it can be armed.
   */
  public void selectMemory(View v){
	  llMemoryMenu.setVisibility(LinearLayout.INVISIBLE);
	  
	  MediaPlayer mp = null;
	  switch(v.getId()){
	    case R.id.memory_accel:
	    	ivMemory.setImageResource(R.drawable.memory_accel_b);
			ivMemory.getLayoutParams().height = nAccelHeight;
			ivMemory.getLayoutParams().width = nAccelWidth;
			nMode = MODE_ACCEL;
			mp = MediaPlayer.create(this, R.raw.call_accel);
		    break;
	    case R.id.memory_trial:
	    	ivMemory.setImageResource(R.drawable.memory_trial_b);
	    	ivMemory.getLayoutParams().height = nTrialHeight;
			ivMemory.getLayoutParams().width = nTrialWidth;
			nMode = MODE_TRIAL;
			mp = MediaPlayer.create(this, R.raw.call_trial);
			break;
	    case R.id.memory_booster:
	    	ivMemory.setImageResource(R.drawable.memory_accel_booster_b);
	    	ivMemory.getLayoutParams().height = nBoosterHeight;
			ivMemory.getLayoutParams().width = nBoosterWidth;
			nMode = MODE_BOOSTER;
			mp = MediaPlayer.create(this, R.raw.call_accelupgrade);
			break;
	  }
	
      // The call sound's player releases itself when playback ends, since no field keeps it.
      mp.start();
      mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
    	  public void onCompletion(MediaPlayer player) { player.release(); }
      });
      ivMemory.setVisibility(ImageView.VISIBLE);
      ivMemory.setClickable(true);
   }
  
  /**
   * Restores the released clutch image after 100 ms through the shared handler; each call replaces
   * the runnable field.
   */
  private void doClutch(){
	  runnable = new Runnable(){
      public void run(){
      	ivClutch.setImageResource(R.drawable.evvalia_x2_y3);
      }};
      handler.postDelayed(runnable, 100);
  }
}
