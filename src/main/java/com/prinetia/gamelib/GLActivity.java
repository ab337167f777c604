/*
 * Runs a native game engine in a full-screen GLSurfaceView, but only once the expansion data file
 * exists and nativeValidateResource accepts it. Until then it shows a download screen that the
 * expansion downloader library drives, and it switches to the game view when the download
 * completes and the file validates. gameMode makes sure each UI is built only once. Lifecycle
 * events, touches, scale gestures, keys and memory trims are forwarded to static native methods.
 * Static helpers reach the live activity through sInstance, and billing and social results go back
 * to the engine as id/parameter string pairs through asyncResult.
 */
package com.prinetia.gamelib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.IBillingHandler;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.expansion.downloader.Constants;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Subclasses supply the analytics key and the downloader service class. Implementing
 * IBillingHandler and IDownloaderClient makes billing and download callbacks arrive on this
 * activity.
 */
public abstract class GLActivity extends Activity
			implements IBillingHandler, IDownloaderClient
{
	/**
	 * Read by FlurryStart only when the session count goes from zero to one.
	 */
	protected abstract String GetFlurryAPIKey();
	/**
	 * Passed both to startDownloadServiceIfRequired and to CreateStub, so the two refer to the
	 * same service.
	 */
	protected abstract Class<?> GetDownloaderServiceClass();
	
    /**
     * Set in onCreate and cleared in onDestroy. showKeyboard, openURL, purchase, restorePurchases
     * and asyncResult do nothing while it is null. putBooleanValue and getBooleanValue dereference
     * it directly.
     */
    private static GLActivity sInstance = null;
    private static String LOG_TAG =	"CoreGameActivity";
    /**
     * Rewritten by every loadDataPath call, even one whose validation fails. initializeGameUI
     * hands it to MediaLink.
     */
    public  static String DATA_PATH = "";
    /**
     * Set in initializeGameUI before the renderer is attached, so it already holds the files
     * directory when onSurfaceCreated passes it to nativeInit.
     */
    public  static String PROFILE_PATH = "";
    
    
    // *** *** *** EVENTOS QUE SE PUEDEN LANZAR DESDE EL ACTIVITY  *** *** ***//    
    // IN-APP BILLING
    private static String ASYNC_RESPONSE_PURCHASE_OK = "purchase_ok";  // confirmacion de compra correcta
    private static String ASYNC_RESPONSE_PURCHASE_RESTORED = "purchase_restored"; // encontrada una compra anterior del usuario
    private static String ASYNC_RESPONSE_PURCHASE_ERROR = "purchase_error";// error en la compra
    private static String ASYNC_RESPONSE_PURCHASE_UNAVAILABLE = "purchase_unavailable"; //o el articulo de intento de comprar no existe o el servicio de compra no es accesible
    private static String ASYNC_RESPONSE_PURCHASE_HISTORY_RESTORED = "purchase_history_restored"; //se termino de refrescar la lista de compras
    private static String ASYNC_RESPONSE_PURCHASE_HISTORY_ERROR = "purchase_history_error"; //se produjo un error al refrescar las compras anteriores del usuario
    // SOCIAL
    private static String ASYNC_RESPONSE_SHAREPOST_OK = "sharepost_ok"; //publicacion en fb correcta
    /**
     * Sent with the localized facebook_error string as its parameter.
     */
    private static String ASYNC_RESPONSE_SHAREPOST_ERROR = "sharepost_error";
    private static String ASYNC_RESPONSE_OBJECTLIKE_OK = "objectlike_ok"; //objeto con like en fb
    /**
     * Sent with the localized facebook_error string. The matching success id carries the object id
     * instead.
     */
    private static String ASYNC_RESPONSE_OBJECTLIKE_ERROR = "objectlike_error";
    
    
    /**
     * Static and shared across activity instances. Each onCreate fetches it again and gives it the
     * new context. Pause, resume, start, stop and state saving are all forwarded to it.
     */
    private static MediaLink mMediaLink = null;
   
	// INFO BASICA
    private GLSurfaceView glSurface;	
	/**
	 * Span between the fingers when a pinch begins. onScale divides the current span by it, so the
	 * engine gets a ratio relative to the gesture start. For example, 200 px at the start and 300
	 * px now gives 1.5.
	 */
	private float mStartSpan = 1.0f;
	
	// GESTO DE ESCALADO
	private ScaleGestureDetector mScaleDetector;
	
	// DESCARGA DE RECURSOS
	boolean alreadyVerified = false; // indica si ya verifiqué la descarga de recursos.
	/**
	 * 0 means neither UI is built yet. initializeDownloadUI sets 1 and initializeGameUI sets 2,
	 * and each returns early when its own value is already set.
	 */
	private int gameMode = 0; // indica si se está mostrando la interface de descarga o la de juego (e inicializado el motor)
	/**
	 * Set by initializeDownloadUI. Cleared by downloadFailed, by the roaming and storage pauses,
	 * and on completion. While it is set, loadDataPath does not delete a file that fails
	 * validation, so a file still being written is left alone.
	 */
	private boolean isDownloadingResources = false; // indica si se está descargando recursos.
	
    /**
     * Proxy to the download service, created in onServiceConnected.
     */
    private IDownloaderService mRemoteService;
    /**
     * Exists only after initializeDownloadUI has run. onStart and onStop connect and disconnect it
     * only when it is non-null.
     */
    private IStub mDownloaderClientStub;
    private TextView mStatusText;
    private TextView mProgressText;
    private ProgressBar mPB;
    private Button mRetryButton;
    
    
    /**
     * OnCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Assigned first so static helpers called during the rest of creation already find this
        // activity.
        sInstance = this;
        
        
        // This runs before mMediaLink is reassigned below. restoreState therefore reaches whatever
        // MediaLink the static field already holds, or skips it while the field is null.
        if (savedInstanceState != null)
            restoreState(savedInstanceState);
        
        mMediaLink = MediaLink.getInstance();
        mMediaLink.setContext(this);
        // Handler on the main thread. It serves the back-press timeout, restoreUI and the social
        // entry points.
        mHandler = new Handler();
    	// The window feature must be requested before any setContentView. Both content views are
    	// set later, inside initializeDownloadUI or initializeGameUI.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);     
    	hideSystemUi();
    			
    	// Billing is set up before the resource check, so it exists whichever UI is shown.
    	createBillingProcessor();    	
    	// Decides between the game view and the download screen.
    	checkResourceDownload();
	}

    /**
     * Called from onCreate, from each onResume and from the retry button. A valid data file leads
     * straight to the game UI. Otherwise it asks the downloader library to start its service. If
     * the library reports nothing to download and the file now validates, it only logs and builds
     * no UI. Any other outcome shows the download screen.
     */
    private void checkResourceDownload()
    {    	
    	// Stops onResume from restarting the service or rebuilding the screen while a download is
    	// running.
    	if(isDownloadingResources) return; // ya se inició la descarga de recursos.
    	
    	// Se comprobara si ya existen datos descargados.
    	// Si loadDataPath() devuelve false es porque el fichero de datos no existe
    	// o bien no es un fichero de datos valido.
    	if(!loadDataPath())
    	{
    		
	    	try {
	            Intent launchIntent = getIntent();
	            // The intent behind the download notification reopens this same activity class,
	            // copying the action and categories of the launching intent.
	            Intent intentToLaunchThisActivityFromNotification =
	                new Intent(this, this.getClass());
	            // NEW_TASK with CLEAR_TOP brings back an existing instance instead of stacking a
	            // new one on top of it.
	            intentToLaunchThisActivityFromNotification.setFlags(
	                Intent.FLAG_ACTIVITY_NEW_TASK |
	                Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

	            if (launchIntent.getCategories() != null) {
	                for (String category : launchIntent.getCategories()) {
	                    intentToLaunchThisActivityFromNotification.addCategory(category);
	                }
	            }
	            // Build PendingIntent used to open this activity from
	            // Notification
	            PendingIntent pendingIntent =
	                PendingIntent.getActivity(
	                    this, 
	                    0,
	                    intentToLaunchThisActivityFromNotification, 
	                    PendingIntent.FLAG_UPDATE_CURRENT);
	            // Request to start the download
	            
	            int startResult = 
	            DownloaderClientMarshaller.startDownloadServiceIfRequired(this, 
                        pendingIntent, 
                        GetDownloaderServiceClass());
	            
	            boolean skipDownload = false;
	            // Even when the downloader service reports nothing to download, the data file must
	            // still pass validation before the download screen is skipped.
	            if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED && loadDataPath()) skipDownload = true;
	            if (skipDownload) 
	            {
	            	Log.w(LOG_TAG, "no resource download is required...");
	            }   
	            else 
	            {
	                initializeDownloadUI();
	            	Log.w(LOG_TAG, "initializing resource download...");
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	            // When the package lookup fails, neither UI is built here.
	            Log.e(LOG_TAG, "Cannot find own package!");
	            e.printStackTrace();
	        }
    	}
    	else
    	{   
    		// loadDataPath ha recuperado la ruta del fichero de datos.
    		// (Incluye la validación del fichero)

    		initializeGameUI();	        	
    	}
    }

    /**
     * Oculta la interfaz del sistema.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void hideSystemUi()
    {    	
    	// Current flags are read and ORed. Below API 18 they are written back unchanged.
    	int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    	{
		    // Hides the navigation bar and the status bar. Sticky immersive mode lets a swipe show
		    // the bars briefly without clearing these flags.
		    newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		    newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		    newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
    
    /**
     * The bars can come back while focus is away, for example behind a dialog. Hiding them again
     * on each focus change restores the full-screen view.
     */
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	super.onWindowFocusChanged(hasFocus);
    	hideSystemUi();
    }
    
    /**
     * callback that is launched from downloader subviews.<br>
     * this functions detects that all needed resources are available. 
     */    
    private void verifyDownload()
    {
    	if(alreadyVerified) return;
    	
    	if(loadDataPath())
    	{
    		alreadyVerified=true;
    		initializeGameUI();
    	}
    }
    
    /**
     * Obtiene el path con los datos de recursos. (E valida el fichero de datos)
     * Si no se encuentra un fichero valido no continuara.
     * @return true si el fichero de datos existe y es valido. false en cualquier otro caso.
     */
    private boolean loadDataPath()
    {
		int versionCode = 0;
		boolean result = false;
		
		try {
	        PackageInfo pInfo = getPackageManager().
	                getPackageInfo(getPackageName(), 0);
	        versionCode = pInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		if (versionCode != 0)
		{
		    DATA_PATH = getDataFileName(true, versionCode);

		    boolean debugRemove = false;
		    if(debugRemove)
		    {
		    	File dataFile = new File(DATA_PATH);
		    	dataFile.delete();
		    }
		    
		    // > validate returns true if this file is found and valid.
		    result = nativeValidateResource(DATA_PATH);
		    if(!result)
		    {
		    	// el fichero de datos no es un fichero de datos valido.
		    	File dataFile = new File(DATA_PATH);	    	
		    	// An invalid leftover file is removed so the downloader fetches it again. During a
		    	// download it is kept, because the file may simply be incomplete.
		    	if(isDownloadingResources==false && dataFile.exists())
		    	{
		    	    dataFile.delete();
		    	}			    	
		    }
		}		
		
		return result;
    }
	/**
	 * Joins the external storage root, the library's expansion directory and the package name,
	 * then appends the file name from Helpers. The main flag chooses the main file rather than the
	 * patch file.
	 */
	private String getDataFileName(boolean main, int versionCode)
	{
	    Context c = getApplicationContext();

	    File root = Environment.getExternalStorageDirectory();
	    String path = root.toString() + Constants.EXP_PATH + c.getPackageName();
	    String fileName = path + File.separator + Helpers.getExpansionAPKFileName(c, main, versionCode);
	    
	    return fileName;
	}

	/**
	 * Activity overrides
	 */
    @Override
	protected void onPause()
	{
		// The game view exists only after initializeGameUI. On the download screen, only MediaLink
		// and the keyboard are handled.
		if (glSurface != null)
		{
			// queueEvent runs nativePause on the renderer thread, where the engine's GL state
			// lives.
			glSurface.queueEvent(new Runnable()
			{
				public void run()
				{
					Log.i(LOG_TAG, "pausing OpenGL Renderer");
					nativePause();
				}
			});	
		}
		mMediaLink.pause();
		// Hides the soft keyboard so it does not remain open after the pause.
		showKeyboard(false);

		super.onPause();
	}

    @Override
	protected void onResume()
	{		
    	// en cada resume del activity se comprueba si ya se han descargado los recursos.
    	checkResourceDownload();
    	
    	if (glSurface != null)
		{		
			glSurface.queueEvent(new Runnable()
			{
				public void run()
				{
					Log.i(LOG_TAG, "resuming OpenGL Renderer");
					nativeResume();
				}
			});		
		}
		mMediaLink.resume();
		super.onResume();
	}

    @Override
	protected void onStart()
	{
		super.onStart();		
		// The session counter is increased here and decreased in onStop, so only the first start
		// opens an analytics session.
		FlurryStart();
		
		mMediaLink.start();
		if(mDownloaderClientStub!=null) mDownloaderClientStub.connect(this);
	}

    @Override
	protected void onStop()
	{	
		// Called directly on the UI thread, unlike pause and resume, which are queued onto the
		// renderer thread.
		nativeStop();
		if(mDownloaderClientStub!=null) mDownloaderClientStub.disconnect(this);
		FlurryStop();
		mMediaLink.stop();
		
		super.onStop();
		
		// forceQuit is set only by the second back press. The process is killed after
		// super.onStop, and the toast is cancelled first so it does not stay on screen.
		if (forceQuit == true)
		{
			/* Si estábamos mostrando el mensaje de salida, lo cerramos y llamamos a finalizar el proceso */
			if(quitToast!=null)	quitToast.cancel();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
    
    private boolean forceQuit = false;	
	@Override
	protected void onDestroy()
	{
		Log.i(LOG_TAG, "onDestroy()");
		// Releases the billing library's connection. The field is then set to null, so
		// createBillingProcessor would build a new one.
		if (billingProc != null)
		{
			billingProc.release();
			billingProc = null;
		}
		// Cleared so static helpers stop targeting this destroyed activity.
		sInstance = null;
		
		super.onDestroy();		
	}

	/**
	 * Multitasking callbacks
	 */
	@Override
	public void onTrimMemory(final int level)
	{
		if (glSurface != null)
		{
			// post runs the call on the UI thread, not the renderer thread. It is skipped while
			// only the download screen exists.
			glSurface.post(new Runnable()
			{
				public void run()
				{
					nativeLowMemory(level);
				}
			});		
		}
	}

	/**
	 * Starts the game view.
	 */
	private void initializeGameUI()
	{	
		if(gameMode==2) return; // ya se inicializo la interfaz de juego.
		gameMode=2;
		
		// Get the path where save temporary data like save games, configuration and other user data.
		File profilePath = getFilesDir();
		PROFILE_PATH = profilePath.getAbsolutePath();
		Log.w(LOG_TAG, String.format("DataFilesDir = %s\n", PROFILE_PATH));
		
		mMediaLink.setResourceFile(DATA_PATH);
		setContentView(R.layout.main);
		
		glSurface = findViewById(R.id.glView);
		if (glSurface != null)
		{
			/* support 32 bits color */
			glSurface.getHolder().setFormat(PixelFormat.OPAQUE);
			// Requests 8 bits per RGBA channel with no depth or stencil buffer. GLSurfaceView
			// requires the config chooser to be set before setRenderer.
			glSurface.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
			// Touches go to the engine as 0 for down, 1 for move and 2 for up, with pointer ids
			// and coordinates. Once a pinch is seen, nothing more is forwarded until the next
			// ACTION_DOWN. POINTER_DOWN is never forwarded. After a down, moves are held back
			// until their summed offsets pass 20 px on either axis. Each move adds its whole
			// distance from the down point, not its step.
			glSurface.setOnTouchListener(new View.OnTouchListener()
			{
			    int id[] = new int[10];
			    int x[] = new int[10];
			    int y[] = new int[10];
			    Boolean isScaling = false;
			    Boolean PrevDown = false;
			    Point DownP;
			    float trans_x = 0;
			    float trans_y = 0;
			    float Max_trans_x = 20;
			    float Max_trans_y = 20;
			    
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{	
					boolean result = true;
					// The detector must see every event, including those not forwarded, or it
					// cannot track a pinch.
					mScaleDetector.onTouchEvent(event);
					
					if (mScaleDetector.isInProgress())
					{
						isScaling = true;
					}
					else 
					{
						int num = event.getPointerCount();
						for (int i = 0;i < num;i++) 
						{
							x[i] = (int)event.getX(i);
							y[i] = (int)event.getY(i);
							id[i] = event.getPointerId(i);
						}
						int act = -1;
						int action = event.getActionMasked();
						if(action == MotionEvent.ACTION_DOWN) 
						{
							DownP = new Point(x[0], y[0]);
							PrevDown = true;
							act = 0;
							isScaling = false;
						}
						if(action == MotionEvent.ACTION_MOVE) 
						{
							// Example: after a down at (100,100), a move to (105,100) makes
							// trans_x 5 and is held, and the listener returns false. A move to
							// (112,100) makes 17 and is also held. A move to (115,100) makes 32,
							// which passes 20. That move is forwarded, the totals reset and
							// PrevDown is cleared, so every later move is forwarded directly.
							trans_x += x[0] - DownP.x;
							trans_y += y[0] - DownP.y;						
							if((PrevDown == false) || (Math.abs(trans_x) > Max_trans_x) 
									|| (Math.abs(trans_y)  > Max_trans_y))
							{
								trans_x = 0;
								trans_y = 0;						
								PrevDown = false;
								act = 1;
							}
							else result = false;
						}
						// ACTION_POINTER_UP also counts as an up. The arrays still include the
						// pointer that is lifting.
						if(action == MotionEvent.ACTION_UP ||
								action == MotionEvent.ACTION_POINTER_UP) 
						{
							PrevDown = false;
							act = 2;
						}						
						if(isScaling ==false && act >= 0) 
						{
							nativeTouch(act, num, id, x, y);
						}					
					}
					// falso -> pasar el foco al siguiente evento (el padre)
					return result;
				}				
			});
			
			MyRenderer renderer = new MyRenderer();
			// The renderer thread starts here, so anything the renderer reads, such as
			// PROFILE_PATH, is already set above.
			glSurface.setRenderer(renderer);
			// Places the GL surface above the window's other views.
			glSurface.setZOrderOnTop(true);
			glSurface.setZOrderMediaOverlay(true);
			
			//  Create ScaleGestureDetector
			mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
		}
	}
		
	/**
	 * Renderer
	 */
	private class MyRenderer implements GLSurfaceView.Renderer
	{
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			Locale curLoc = Locale.getDefault();
			// Locale.toString gives language plus country, for example "es_ES".
			String curLang = curLoc.toString();
			
			// Runs each time a GL context is created, which includes recreation after the context
			// is lost.
			nativeInit(PROFILE_PATH, curLang);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// This runs on the renderer thread. restoreUI posts the system-UI change to the main
			// thread.
			restoreUI();
			nativeResize(width, height);
		}

		public void onDrawFrame(GL10 gl)
		{
			nativeRender();
		}
	}
	    
	/**
	 * A pinch is reported as a begin with scale 1, then ratios to the starting span, then an end.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
	    @Override
	    public boolean onScaleBegin(ScaleGestureDetector detector)
	    {
	    	nativeScaleBegin(detector.getFocusX(), detector.getFocusY(), 1.0f);
	    	mStartSpan = detector.getCurrentSpan();
	    	glSurface.invalidate();
	    	
		    return true;
	    } 
	    
	    @Override
	    public boolean onScale(ScaleGestureDetector detector)
	    {
	    	float ratio = detector.getCurrentSpan() / mStartSpan;
	    	nativeScale(detector.getFocusX(), detector.getFocusY(), ratio);
	    	glSurface.invalidate();
		    return true;
	    }
	    
	    @Override
	    public void onScaleEnd(ScaleGestureDetector detector)
	    {
	    	nativeScaleEnd();        
	    	glSurface.invalidate();
	    }
	} 

	/**
	 * Returns null before onCreate and after onDestroy.
	 */
	public static GLActivity getInstance()
	{
        return sInstance;
	}
	
	private boolean doubleBackToExitPressedOnce = false;
	private Toast quitToast = null;
	private Handler mHandler = null;
	
	/**
	 * The first press shows a toast and arms the flag for 2000 ms. A second press within that time
	 * ends the analytics session, marks forceQuit and finishes the activity, and onStop then kills
	 * the process.
	 */
	public void onBackPressed() 
	{
	    if (doubleBackToExitPressedOnce)
	    {
	        FlurryAgent.onEndSession(this);
	    	forceQuit = true;
	        finish();
	        return;
	    }

	    this.doubleBackToExitPressedOnce = true;
	    
	    quitToast = Toast.makeText(this, this.getString(R.string.click_quit), Toast.LENGTH_SHORT);
	    quitToast.show();
	    mHandler.postDelayed(new Runnable() 
	    { 
	        @Override
	        public void run()
	        {
	        	doubleBackToExitPressedOnce = false;
	        }
	    }, 2000);
	}
	
	/**
	 * Back goes to the default handling, which leads to onBackPressed. Every other key goes to the
	 * engine, and the method returns false, leaving the event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			result = super.onKeyDown(keyCode, event);		
			break;
		default:
			nativeKeyEvent(keyCode);
		}
		
		return result;
	}
	
	
    /**
     * Permite establecer un bool en la configuracion del juego.
     * @param name
     * @param value
     */
    public static void putBooleanValue(String name, boolean value)
    {
        // getPreferences stores values in a file private to this activity class. commit writes
        // synchronously before returning.
        SharedPreferences sharedPreferences = getInstance().getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * Permite recuperar un bool de la configuración del juego.
     * @param name
     */
    public static boolean getBooleanValue(String name)
    {
        SharedPreferences sharedPreferences = getInstance().getPreferences(Activity.MODE_PRIVATE);
    	// A key that was never stored reads as false.
    	return sharedPreferences.getBoolean(name, false);
    }

    // SAVESTATE
    @Override
    protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mMediaLink != null)
			mMediaLink.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		restoreState(savedInstanceState);
	}

	/**
	 * publishActionsEnabled caches a granted publish permission. checkingPublishPermissions stops
	 * a second permission request while one is pending.
	 */
	private boolean publishActionsEnabled = false;	
	private boolean checkingPublishPermissions = false;
	
	protected void restoreState(Bundle savedInstanceState)
	{
		Log.i(LOG_TAG, "restoreState()");
		// Also called from onCreate, so the platform's own restore runs on both paths.
		super.onRestoreInstanceState(savedInstanceState);
		if (mMediaLink != null)
			mMediaLink.restoreState(savedInstanceState);
	}

    /**
	 * Muestra u oculta el teclado
	 */
	public static void showKeyboard(final boolean state)
	{
    	final GLActivity activity = getInstance();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable()
    		{
    			public void run()
    			{
    				InputMethodManager input = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
    				if (input != null)
    				{
    					if(state)
    					{
    						input.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    					}
    					else 
    					{
    						if (activity.glSurface != null)
    							input.hideSoftInputFromWindow(activity.glSurface.getWindowToken(), 0);
    						activity.hideSystemUi();
						}
    				}
    			}
    		});
    	}
	}
	
	/**
	 * restaura la interfaz
	 */
	public void restoreUI()
	{
					mHandler.post(new Runnable() 
					{ 
					    @Override
					    public void run()
					    {
					    	hideSystemUi();
					    }
					});		
	}
	
    /**
     * Abre una URL en el navegador del sistema.
     */
    public static void openURL(final String url)
    {
    	final GLActivity activity =  getInstance();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable()
    		{
    			public void run()
    			{
    				String full_url = url;
    				if(!full_url.contains("://"))
    				{
    					full_url = "http://"+full_url;
    				}
    				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(full_url));
    				activity.startActivity(i);
    			}
    		});
    	}
    }

    /**
     * FLURRY
     */
    private int FlurryCount = 0;

    /**
     * Registra un evento en Flurry. params tiene el formato "clave=valor clave=valor".
     */
    public static void checkPoint(String label, String params)
    {
    	if (params.isEmpty())
    	{
    		FlurryAgent.logEvent(label);
    	}
    	else
    	{
    		String[] pairs = params.split(" ");
    		Map<String, String> map = new HashMap<String, String>();
    		for (String s : pairs)
    		{
    			String[] values = s.split("=");
    			if (values.length == 2)
    			{
    				map.put(values[0], values[1]);
    			}
    		}
    		FlurryAgent.logEvent(label, map);
    	}
    }

    private void FlurryStart()
    {
    	// The post-increment compares the old value, so only a call made at zero opens a session.
    	if (FlurryCount++ == 0)
    	{
    		FlurryAgent.onStartSession(this, GetFlurryAPIKey());
    	}
    }

    private void FlurryStop()
    {
    	// The counter never goes below zero. Ending the session is tried whenever the count is
    	// zero after the decrement.
    	if (FlurryCount > 0)
    	{
    		FlurryCount--;
    	}
    	if (FlurryCount == 0)
    	{
    		Log.i(LOG_TAG, "Flurry Session end");
    		FlurryAgent.onEndSession(this);
    	}
    }
	  
	/**
	 * Posted to the main thread, where the request queue is filled and drained.
	 */
	public void sharePost(final String name, final String caption, final String description, final String url, final String picture)
	{
		mHandler.post(new Runnable() 
		{ 
		    @Override
		    public void run()
		    {
		    	_authorizeAndPostMessage(name, caption, description, url, picture);
		    }
		});
	}
	
	public void likeObject(final String objectId)
	{
		mHandler.post(new Runnable() 
		{ 
		    @Override
		    public void run()
		    {
		    	_authorizeAndLikeObject(objectId);
		    }
		});
	}
	
	public void readLikes()
	{
		mHandler.post(new Runnable() 
		{ 
		    @Override
		    public void run()
		    {
		    	_authorizeAndReadLikes();
		    }
		});
	}
	
	/**
	 * Opens a fixed web address in an external viewer through ACTION_VIEW.
	 */
	public void testTest()
	{
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    String Url = "https://apps.facebook.com/examplegame/";
	    i.setData(Uri.parse(Url));
	    startActivity(i);	
	}		
	
	// comprobar permisos de escritura en el perfil de facebook (es ni intento de comprobacion asincrono)
	private boolean checkPublishPermissions()
	{	
	    // Returns true only once publish_actions is known to be granted. Otherwise it starts at
	    // most one permission request at a time and returns false. The callback stores the result
	    // and, once granted, calls handleSessionData again to retry the queued request. A declined
	    // request stays queued until the next request asks again.
	    if (!publishActionsEnabled) 
	    {
	        if (checkingPublishPermissions) return false;	       
	        
	        Session.NewPermissionsRequest newPermissionsRequest = 
	        		new Session.NewPermissionsRequest(this, Arrays.asList("publish_actions"));	        

	        newPermissionsRequest.setCallback(new Session.StatusCallback() 
	        {
	            @Override
	            public void call(Session session, SessionState state, Exception exception) 
	            {
	                checkingPublishPermissions = false;
	                if (state == SessionState.OPENED_TOKEN_UPDATED
	                        || state == SessionState.OPENED) 
	                {
	                    publishActionsEnabled = session.isPermissionGranted("publish_actions");
        				if (publishActionsEnabled) handleSessionData();
	                }
	            }
	        });

	        // Set before the request is sent, so a call made while it is pending returns false
	        // instead of sending a second request.
	        checkingPublishPermissions = true;
	        Session session = Session.getActiveSession();
	        session.requestNewPublishPermissions(newPermissionsRequest);
	        return false;	        
	    } //if
	    return true;
	}
	
	
	/**
	 * Posted to the UI thread through the game view. A result is dropped when there is no activity
	 * or no game view yet, for example while the download screen is showing.
	 */
	private static void asyncResult(final String id, final String param)
	{
		final GLActivity activity =  getInstance();
		if (activity != null && activity.glSurface != null)
		{
			activity.glSurface.post(new Runnable()
			{
				public void run()
				{
					nativeAsyncResult(id, param);
				}
			});
		}
	}
	
	private void checkForCrashes() {
	}

	private void checkForUpdates() {
	}
	
	//Gestion generica de un request de post, like, etc
	class RequestData
	{
		RequestData(int _type, String _name, String _caption, String _description, String _url, String _picture)
		{
			name = _name;
			caption = _caption;
			description = _description;
			url = _url;
			picture = _picture;
			type = _type;
		}
		String name;
		String caption;
		String description;
		String url;
		String picture; 
		int type;	
		public static final int RDT_SHARE_POST = 1;
		public static final int RDT_LIKE_OBJECT = 2;
		public static final int RDT_READ_LIKES = 3;
	}
	
	// lista de solicitudes de facebook (publicación, like, etc)
	private List<RequestData> pendingFBRequests = new ArrayList<RequestData>();
	
	private void _authorizeAndReadLikes()
	{
		// lectura pedida: añadir datos a la cola para ejecutarla.
		pendingFBRequests.add(new RequestData(RequestData.RDT_READ_LIKES,"","","","","")); 
		// iniciar sesion a traves del facebook login.
		checkFacebookLogin();
	}
	
	private void _authorizeAndLikeObject(String objectId)
	{
		// like pedido: añadir datos a la cola para ejecutarlo.
		pendingFBRequests.add(new RequestData(RequestData.RDT_LIKE_OBJECT,objectId,"","","","")); 
		// iniciar sesion a traves del facebook login.
		checkFacebookLogin();		
	}
	
	private void _authorizeAndPostMessage(String name, String caption, String description, String url, String picture)
	{
		// publicación pedida: añadir datos a la cola para ejecutarla.
		pendingFBRequests.add(new RequestData(RequestData.RDT_SHARE_POST,name,caption,description,url,picture)); 
		// iniciar sesion a traves del facebook login.
		checkFacebookLogin();
	}
	

	/**
	 * Reuses the active session, or creates one and makes it active. An open session drains the
	 * queue at once. Otherwise each call starts openActiveSession with read permissions and the
	 * login UI allowed, and the callback drains the queue when the state reaches OPENED.
	 */
	private void checkFacebookLogin()
	{
		Session session = Session.getActiveSession();
		if (session == null) 
		{
			session = new Session(this.getApplicationContext());
		}
		Session.setActiveSession(session);
		
		if(session.isOpened())
		{
			handleSessionData();
		}
		else
		{
			Session.StatusCallback statusCallback = new Session.StatusCallback() 
			{	
		           @Override
		           public void call(Session session, SessionState state, Exception exception) 
		           {
		        	   Log.i(LOG_TAG, "Session state changed: "+state);
		               
		        	   switch(state)
		        	   {
		        	   case OPENED:
		        		   handleSessionData();
		        		   break;
		        	   default:
		        		   break;
		        	   }
		           }
		    };

			// Pendiente comprobar que solo se invoque repetidas veces en caso necesario.
		    Session.openActiveSession(this, true,
		       Arrays.asList("public_profile", "user_likes","user_friends"), statusCallback);			
			
		}
	}
	
	private Bundle prepareBundle()
	{
		Bundle postBundle = new Bundle();
		postBundle.putString("name", "Some Name"); // Name of the game
		postBundle.putString("caption", "A Caption"); // A Caption
		postBundle.putString("description", "Some Description"); // Some Description
		postBundle.putString("link", "http://www.studio.example"); // Link to the Current game
		postBundle.putString("picture", "http://cdn.example/affiliates/marketing/89x89.png"); // Game Image
		return postBundle;
	}

	
	/**
	 * Removes each request before handling it. Share and like need publish permission. Without it,
	 * the request goes back to the head and the method returns, leaving the rest queued until the
	 * permission callback calls this again. The return is needed because adding to the list during
	 * iteration would make the iterator throw ConcurrentModificationException. Reading likes needs
	 * no extra permission.
	 */
	void handleSessionData()
	{		
		Session session = Session.getActiveSession();		
		if(session.isOpened())
		{
			
		Iterator<RequestData> i = pendingFBRequests.iterator();
			
			while(i.hasNext())
			{	
				RequestData data = i.next();
				i.remove();
				
				switch(data.type)
				{
				case RequestData.RDT_SHARE_POST:
				{
					if(!checkPublishPermissions())
					{
						pendingFBRequests.add(0,data);						
						return;
					}				
					
					Bundle params = new Bundle();
					params.putString("name", data.name);
					params.putString("caption", data.caption);
					params.putString("description", data.description);
					params.putString("link", data.url);
					params.putString("picture", data.picture);
					
					// executeAsync returns at once. Success or failure reaches the engine later
					// through asyncResult.
					Request postRequest = new Request(session, "me/feed", params, 
							HttpMethod.POST, new Request.Callback() 
					{						
							public void onCompleted(Response response) {									
								FacebookRequestError error = response.getError();
								
								if (error == null) { 
							        //no hay errores
									asyncResult(ASYNC_RESPONSE_SHAREPOST_OK, "");
								} else {							   
							        //hay errores
									Log.i(LOG_TAG, "facebook error: "+error.getErrorMessage());
									asyncResult(ASYNC_RESPONSE_SHAREPOST_ERROR, getString(R.string.facebook_error));	
								}
							}
					});
					postRequest.executeAsync();
				}
				break;
				case RequestData.RDT_LIKE_OBJECT:
				{
					if(!checkPublishPermissions())
					{
						pendingFBRequests.add(0,data);						
						return;
					}		
					
					final String objectId = data.name;
					Bundle likeParams = new Bundle();
					// The object id is appended to a fixed sample-object address. It is also sent
					// back as the success parameter.
					likeParams.putString("object", "http://samples.ogp.me/" + objectId);
					
					Request likeRequest = new Request(Session.getActiveSession(), "/me/og.likes", likeParams, 
							HttpMethod.POST, new Request.Callback() 
					{
							public void onCompleted(Response response) {
								Log.i(LOG_TAG, response.toString());
								FacebookRequestError error = response.getError();
								
								// 3501: el usuario ya tenía like en el objeto
								if (error != null && error.getErrorCode() != 3501) {
									asyncResult(ASYNC_RESPONSE_OBJECTLIKE_ERROR, getString(R.string.facebook_error));
								} else {
									asyncResult(ASYNC_RESPONSE_OBJECTLIKE_OK, objectId);
								}
							}
					});
					likeRequest.executeAsync();
				}
				break;
				case RequestData.RDT_READ_LIKES:
				{
				    // The response is only logged. Nothing is passed to the engine.
				    Request newRequest = new Request(Session.getActiveSession(),
				        "/me/og.likes",
				        null, 
				        HttpMethod.GET, 
				        new Request.Callback() {

				            @Override
				            public void onCompleted(Response response) {
				                Log.i(LOG_TAG, response.toString());
				            } });

				    newRequest.executeAsync();
				}
				break;
				}			
			}	
		}		
	}
	
    /**
     * Logs the error message. The optional logout step itself only logs.
     */
    void handleError(FacebookRequestError error, boolean logout) {
        Log.d(LOG_TAG, "handleError: "+error.getErrorMessage());

        if (logout) {
            logout();
        }
    }
    
    private void logout() {
        Log.d(LOG_TAG, "Logging user out.");
    }

	

    /**
     * IN-APP BILLING 
     */
    
    private BillingProcessor billingProc = null;

	/**
	 * Lazy and idempotent, so purchase and restorePurchases can call it before each use.
	 */
	private void createBillingProcessor()
	{
		if (billingProc == null) 
		{
			billingProc = new BillingProcessor(this);
			billingProc.setBillingHandler(this);
		}
	}

    /**
     * Compra un producto a traves del servicio de compras en nuestra aplicación.
     * @param id es la clave (asociada al importe en google play) única para cada producto.
     */
    public static void purchase(final String id)
	{
		final GLActivity activity =  getInstance();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					activity.createBillingProcessor();
					Log.i(LOG_TAG, "purchasing: " + id);
					activity.billingProc.purchase(id);
				}
			});
		}
	}
    /**
     * Restaura las ultimas compras.
     */
    public static void restorePurchases()
	{
		final GLActivity activity =  getInstance();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					activity.createBillingProcessor();
					if (activity.billingProc.restorePurchases())
					{
						Log.i(LOG_TAG, "restoring purchases...");
				        List<String> list = activity.billingProc.listOwnedProducts();
				        for (String productId : list)
						{
				            Log.i(LOG_TAG, "restored: " + productId);
				            asyncResult(ASYNC_RESPONSE_PURCHASE_RESTORED, productId);
				        }
						Log.i(LOG_TAG, "restoring purchases is complete!");
						asyncResult(ASYNC_RESPONSE_PURCHASE_HISTORY_RESTORED, "");
					}
					else
					{
						Log.i(LOG_TAG, "purchase_history: error");
						asyncResult(ASYNC_RESPONSE_PURCHASE_HISTORY_ERROR, "");
					}
				}
			});
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	
    	// Each handler returns true when it consumed the result. Billing is asked first, then the
    	// social session, and only an unclaimed result reaches the platform.
    	if (billingProc == null || !billingProc.handleActivityResult(requestCode, resultCode, data))
    	{
    		Session session = Session.getActiveSession();
    		if(session == null || !session.onActivityResult(this, requestCode, resultCode, data))
    		{
                super.onActivityResult(requestCode, resultCode, data);
    		}
    	}
    }
    
    // IBillingHandler implementation
    @Override
    public void onBillingInitialized() {
        Log.i(LOG_TAG, "Billing Subsystem Initialized");
    }
    @Override
    public void onBillingError(int errorCode, Throwable error) {
       	Log.i(LOG_TAG, "onBillingError");
    	// Maps library codes to fixed parameter strings under purchase_error. Item-unavailable is
    	// reported under its own id. Codes not listed are not reported to the engine.
    	switch (errorCode)
    	{
    		case com.anjlab.android.iab.v3.Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
    			asyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_unavailable");
    			break;
    		case com.anjlab.android.iab.v3.Constants.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
    			asyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_developer_error");
    			break;
    		case com.anjlab.android.iab.v3.Constants.BILLING_RESPONSE_RESULT_ERROR:
    			asyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_response_error");
    			break;
    		case com.anjlab.android.iab.v3.Constants.BILLING_ERROR_INVALID_SIGNATURE: // firma no valida
    			asyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_invalid_signature");
    			break;
    		case com.anjlab.android.iab.v3.Constants.BILLING_ERROR_OTHER_ERROR: // otro error
    			asyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_other_error");
    			break;
        	case com.anjlab.android.iab.v3.Constants.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
        		asyncResult(ASYNC_RESPONSE_PURCHASE_UNAVAILABLE, "<productId>");
        		break;
    		default:
    			break;
    	}
    }
    @Override
    public void onProductPurchased(String productId) {
        asyncResult(ASYNC_RESPONSE_PURCHASE_OK, productId);
    }
    @Override
    public void onPurchaseHistoryRestored() {
        asyncResult(ASYNC_RESPONSE_PURCHASE_HISTORY_RESTORED, "");
    }
    
    /**
     * Interfaz de descarga de recursos
     */
    
    private void initializeDownloadUI()
    {
    	// Set on every call, a retry's too, so checkResourceDownload returns early while the
    	// download runs.
    	isDownloadingResources = true;
    	if(gameMode==1) return; // ya se inicializo la interfaz de descarga.
    	gameMode=1;
    	
		// The downloader library reports back to this activity through this stub.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GetDownloaderServiceClass());
    	setContentView(R.layout.download);

        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        mProgressText = findViewById(R.id.textViewProgress);
        mRetryButton = findViewById(R.id.retryButton);
        mRetryButton.setVisibility(View.INVISIBLE);
        
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the failure message and runs the check again. downloadFailed cleared the
                // running flag, so the check can start the service again.
                mRetryButton.setVisibility(View.INVISIBLE);
                setStatusMessage(R.string.download_waiting);
                checkResourceDownload();
            }
        });
    }
        
    /**
     * Clearing the flag lets the retry button or the next onResume start the check again.
     */
    private void downloadFailed(int msg_id)
    {
    	isDownloadingResources = false;
    	setStatusMessage(msg_id);
        mRetryButton.setVisibility(View.VISIBLE);
    }
    
    private void setStatusMessage(int str_id) {
        // Does nothing until the download layout has been inflated.
        if (mStatusText != null) {
            mStatusText.setText(getResources().getString(str_id));
        }
    }
	
	/**
     * Download Resources UI Callbacks
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Byte counts are shifted right by 8, which divides them by 256, so large totals fit the
        // bar's int range. For example, 3,000,000,000 bytes becomes 11,718,750.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage is computed in long arithmetic. For example, 50,000,000 of 200,000,000
        // bytes gives 25.
        mProgressText.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "% - " + 
                Helpers.getDownloadProgressString (progress.mOverallProgress, progress.mOverallTotal));
    }

    @Override
    public void onDownloadStateChanged(int newState) {
    	// Failures and cellular-permission pauses show the retry button through downloadFailed.
    	// Roaming and missing storage show a message and clear the running flag, but no retry
    	// button. Completion validates the file and returns before the progress bar mode is
    	// updated.
    	Log.w(LOG_TAG, "onDownloadStateChanged : "+newState);
        boolean indeterminate;
        switch (newState)
        {
        case IDownloaderClient.STATE_IDLE:
            // STATE_IDLE means the service is listening, so it's
            // safe to start making calls via mRemoteService.
            indeterminate = true;
            break;
        case IDownloaderClient.STATE_CONNECTING:
        case IDownloaderClient.STATE_FETCHING_URL:
            indeterminate = true;
            setStatusMessage(R.string.state_connecting);
            break;
        case IDownloaderClient.STATE_DOWNLOADING:
            indeterminate = false;
            setStatusMessage(R.string.state_downloading);
            break;

        // Cancelled and unlicensed both show the unlicensed message.
        case IDownloaderClient.STATE_FAILED_CANCELED:
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
            indeterminate = false;
            downloadFailed(R.string.download_failed_unlicensed);
            break;

        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            indeterminate = false;
            downloadFailed(R.string.download_failed_fetching_url);
            break;

        case IDownloaderClient.STATE_FAILED:
            indeterminate = false;
            downloadFailed(R.string.state_failed);
            break;

        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            indeterminate = false;
            downloadFailed(R.string.state_paused_network_unavailable);
            break;

        // Only the progress bar mode changes here. No message is shown.
        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            indeterminate = false;
            break;

        case IDownloaderClient.STATE_PAUSED_ROAMING:
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            indeterminate = false;
            setStatusMessage(R.string.state_paused_sdcard_unavailable);
            isDownloadingResources = false;
            break;

        case IDownloaderClient.STATE_COMPLETED:
            // esta descarga ha completado, en este punto ya sabemos que se podria inicializar
            // la interfaz de juego.   
            setStatusMessage(R.string.state_completed);
            mProgressText.setText(R.string.state_download_done);
            mPB.setProgress(mPB.getMax()); 
            // Resets the latch so the file is validated again.
            alreadyVerified = false;
            isDownloadingResources = false;            
            verifyDownload();
            
            return;

        default:
            indeterminate = true;
        }
        mPB.setIndeterminate(indeterminate);
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Handing the service this stub's messenger lets progress and state changes reach the
        // callbacks above.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }
    
	/**
     * Native functions 
     */
    private static native void nativeInit(String path, String language);
    private static native void nativeResize(int w, int h);
    private static native void nativeRender();
    private static native void nativePause();
    private static native void nativeResume();
    private static native void nativeStop();
    private static native void nativeKeyEvent(int code);
    
    /**
     * The arrays hold ten slots. Only the first num entries are filled for the current event, and
     * id holds pointer ids, not indices.
     */
    private static native void nativeTouch(int action, int num, int[] id, int[] x, int[] y);
    private static native void nativeScaleBegin(float x, float y, float scale);
    private static native void nativeScale(float x, float y, float scale);
    private static native void nativeScaleEnd();
    private static native void nativeLowMemory(int level);
    private static native void nativeAsyncResult(String id, String param);
    
    private static native boolean nativeValidateResource(String resourcePackage);
    
}
