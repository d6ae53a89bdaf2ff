/*
 * Shows a draggable overlay button with the share of RAM in use; pressing it brings up a
 * full-screen circle overlay and a close bar at the bottom. onCreate builds every window and
 * installs one touch listener that drives the gesture; onStartCommand then keeps or removes the
 * button depending on the "enable_widget" preference. A double tap, or a drop with the button
 * centred on the screen, goes to startActivityClean, which opens an activity and stops the
 * service. A drop with the top edge in the bottom zone removes the windows and stops the service.
 * Any other release makes move slide the button to the nearer side edge on a background thread.
 * The touch listener and that thread both write layoutParams, and the static fields keep their
 * values across service instances in one process.
 */
package free.cleanmaster.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.antivirus.libs.R;

import free.cleanmaster.ui.MainActivity;
import free.cleanmaster.ui.TranperentActivity;
import free.cleanmaster.utils.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingButtonClean extends Service {
    /**
     * Divisor for the stored clean counter: startActivityClean opens MainActivity when the count
     * is a multiple of this, so on every fourth clean, and the transparent activity otherwise.
     */
    private final static long MAX_COUNT_CLEAN_BY_FLOATINGVIEW=4;
    /**
     * True while the button's centre is in the centre zone and the large circle timer runs;
     * ACTION_MOVE uses it so it reacts only when the button enters or leaves the zone. Being
     * static, it outlives a service instance, which is why ACTION_CANCEL and onDestroy set it back
     * to false.
     */
    private static boolean isScale=false;
    private WindowManager windowManager;
    /**
     * layoutParams is the button window's position, with x and y taken from the top-left corner;
     * the touch listener and the move thread both write it. layoutParamsClose is built again on
     * each press.
     */
    private WindowManager.LayoutParams layoutParams,layoutParamsClean,layoutParamsClose;
    /**
     * Window holding the button image and the RAM label; it is the view that receives the drag
     * gestures.
     */
    View view;
    /**
     * Full-screen window added on each press and removed on release, cancel or a clean, showing
     * imgCircle.
     */
    private View circleView;
    private ImageView img,imgClose,imgCircle;
    private Display display;
    private LayoutInflater layoutInflater;
    Thread thread;
    private Animation animBounce1,animationCircleViewSmall ,animationCircleViewLarge;
    private TextView tvRamUsed;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private long TIME_SHOW_FLOATING = 10 * 1000;
    /**
     * Counts drops into the close zone; it is static, so it keeps counting across service restarts
     * in the same process. When it reaches two, the widget preference is switched off and the
     * count goes back to zero.
     */
    private static int COUNT_CLOSE_VIEW=0;
    /**
     * Bottom bar that marks the close zone while a drag is under way; it is hidden while the
     * button is in the centre zone.
     */
    private View viewClose;

    /**
     * The close zone starts at display height divided by this. On a 1920 px screen that is about
     * 1476.9 px, so the button counts as dropped there once its top edge y is 1477 or more.
     */
    private float PERCENT_HEIGTH_CLOSE = 1.3f;

    /**
     * Created with the service, so it posts to the main thread; move uses it to apply layout
     * changes that its worker thread computes.
     */
    private Handler handler = new Handler();
    private TimerTask timerTaskCircleSmall,timerTaskCircleLarge;
    private Timer timerCircleSmall,timerCircleLarge;
    /**
     * Time of the last press that was not a double tap. Being static, a press shortly after a new
     * instance starts can still count as the second tap.
     */
    private static long timePress=0;
    /**
     * Runs when the button leaves the centre zone. It replays the bar's drop-in animation and
     * attaches the bar again; any window manager exception is swallowed.
     */
    private  void addViewClose() {
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
            imgClose.startAnimation(animation);
            windowManager.addView(viewClose, layoutParamsClose);
        }catch (Exception e){

        }
    }
    /**
     * Exceptions from removing, such as when the bar is not attached, are swallowed, so callers
     * can call this without tracking whether the bar is shown.
     */
    private void removeViewClose(){
        try{
        windowManager.removeView(viewClose);}catch (Exception e){

        }

    }

    /**
     * iconWidth stays 0 until the button is first laid out; move uses it to turn the button's
     * centre into its left edge.
     */
    int iconHeight = 0, iconWidth = 0;

    /**
     * Returns null, so clients cannot bind; the service is used only through startService.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
         super.onCreate();
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        editor=sharedPreferences.edit();
        startService(new Intent(this, ScreenOnService.class));
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        layoutInflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent because each view becomes the root of its own window.
        view =  layoutInflater.inflate(com.free.antivirus.year2019.R.layout.floating_view, null);
        circleView =  layoutInflater.inflate(com.free.antivirus.year2019.R.layout.circle_view, null);
        viewClose = layoutInflater.inflate(com.free.antivirus.year2019.R.layout.view_close, null);

        imgClose = viewClose.findViewById(com.free.antivirus.year2019.R.id.imgClose);
        viewClose.setBackgroundColor(getResources().getColor(com.free.antivirus.year2019.R.color.bg_close));

        img = view.findViewById(com.free.antivirus.year2019.R.id.btn);
        imgCircle = circleView.findViewById(R.id.circle);
        tvRamUsed =  view.findViewById(com.free.antivirus.year2019.R.id.ramUsed);
        // RAM use is read only here. With 1 GB free of 4 GB, the fraction is 0.75 and the label
        // shows "75%"; the label does not change for the life of the service.
        long memoryFree = AppUtil.getAvailMemory(this);
        long memoryTotal = AppUtil.getTotalMemory(this);
        double usedFraction = (double) (memoryTotal - memoryFree) / memoryTotal;
        int usedPercent = (int) (usedFraction * 100);
        tvRamUsed.setText(usedPercent + "%");
        // The width is known only once the button is laid out, which is after it is added below.
        img.post(new Runnable() {
            @Override
            public void run() {
                iconWidth = img.getWidth();
            }
        });

        // Wrap-content window that does not take focus, so key input still goes to the app
        // underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        layoutParamsClean=new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);

        layoutParams.x = 0;
        // The button has not been measured yet, so img.getHeight() is 0 and y is half the display
        // height: 960 on a 1920 px screen. The top edge, not the centre, starts at the middle.
        layoutParams.y = display.getHeight() / 2 - img.getHeight() / 2;
        // Top-left gravity makes x and y absolute offsets from the screen corner, which the drag,
        // centre-zone and close-zone arithmetic below all assume.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(view, layoutParams);

        animBounce1 = AnimationUtils.loadAnimation(this, com.free.antivirus.year2019.R.anim.rotate1);
        img.startAnimation(animBounce1);

        view.setOnTouchListener(new View.OnTouchListener() {
            // Kept between events of one gesture; ACTION_DOWN sets them and ACTION_MOVE reads
            // them.
            private float initialTouchX = 0;
            private float initialTouchY = 0;
            private int initialX = 0;
            private int initialY = 0;
            private int deltaX;
            private int deltaY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second press within one second opens the cleaner directly
                        if(System.currentTimeMillis()-timePress<1000){
                            startActivityClean();
                            try {
                                windowManager.removeView(circleView);
                                if(timerCircleSmall!=null)
                                    timerCircleSmall.cancel();
                            }
                            catch (Exception e){

                            }
                            try {
                                windowManager.removeView(viewClose);
                            }
                            catch (Exception e){

                            }
                            return true ;
                        }
                        // Only a press that is not a double tap restarts the one-second window, so
                        // three quick taps give one clean and nothing more.
                        timePress=System.currentTimeMillis();

                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // Offset between the finger and the window corner, fixed for the whole
                        // drag so the button does not jump under the finger. With the window at x
                        // 0 and the touch at raw x 40, deltaX is 40, and each move then puts x at
                        // rawX minus 40.
                        deltaX = (int) Math.abs(initialX - initialTouchX);
                        deltaY = (int) Math.abs(initialY - initialTouchY);
                        Log.d("TEST", "POS: x = " + initialX + " y = " + initialY + " tx = " + initialTouchX + " ty = " + initialTouchY);

                        // Full-screen window for the circle; FLAG_NOT_TOUCH_MODAL lets touches
                        // outside it reach the windows behind.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                        WindowManager.LayoutParams.MATCH_PARENT,
                                        WindowManager.LayoutParams.MATCH_PARENT,
                                        WindowManager.LayoutParams.TYPE_PHONE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                        PixelFormat.RGBA_8888);

                        // Kept in a field because ACTION_MOVE restarts this same animation when
                        // the button leaves the centre zone.
                        animationCircleViewSmall= AnimationUtils.loadAnimation(FloatingButtonClean.this, com.free.antivirus.year2019.R.anim.rotate1);
                        circleView.startAnimation(animationCircleViewSmall);
                        // Timer tasks run on the Timer's own thread. This handler is created
                        // during touch dispatch on the main thread, so the animation it restarts
                        // runs on the UI thread.
                        @SuppressLint("HandlerLeak") Handler handler=new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                imgCircle.startAnimation(animationCircleViewSmall);
                            }
                        };

                        timerCircleSmall=new Timer();
                        timerTaskCircleSmall=new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1);
                            }
                        };
                        // After 10 ms the circle animation restarts every 500 ms until the timer
                        // is cancelled on release or a cancelled gesture, on a double tap, on
                        // entering the centre zone, or when the service is destroyed.
                        timerCircleSmall.schedule(timerTaskCircleSmall,10,500);

                        windowManager.addView(circleView, params);
                        // Bar height is display height minus the close threshold minus half the
                        // button height. With 1920 px and a 100 px button: 1920 − 1476.9 − 50
                        // gives 393 px, covering the lower part of the screen.
                        layoutParamsClose =new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                                (int) (display.getHeight() - display.getHeight() / PERCENT_HEIGTH_CLOSE - img.getHeight() / 2),
                                WindowManager.LayoutParams.TYPE_PHONE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                PixelFormat.RGBA_8888);
                        layoutParamsClose.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        imgClose.post(new Runnable() {
                            @Override
                            public void run() {
                                // push_down_in is used from KitKat on, and rotate1 on older
                                // releases.
                                int resId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.anim.push_down_in : com.free.antivirus.year2019.R.anim.rotate1;
                                Animation animation = AnimationUtils.loadAnimation(FloatingButtonClean.this, resId);
                                imgClose.startAnimation(animation);
                            }
                        });
                        windowManager.addView(viewClose, layoutParamsClose);


                        break;
                    case MotionEvent.ACTION_UP:
                        // Centre of the screen and centre of the button, compared below to detect
                        // a drop on the centre.
                        int wi = display.getWidth() / 2;
                        int hi = display.getHeight() / 2;

                        int cX = layoutParams.x + (img.getWidth() / 2);
                        int cY = layoutParams.y + (img.getHeight() / 2);

                        // Uses the top edge y against the same threshold that sizes the close bar.
                        // It removes all three windows in one try block, so if one removal throws,
                        // the windows after it stay up.
                        if (layoutParams.y > display.getHeight() / PERCENT_HEIGTH_CLOSE) {


                            try {
                                windowManager.removeView(view);
                                windowManager.removeView(viewClose);
                                windowManager.removeView(circleView);
                                } catch (Exception e) {
                            }
                            // onStartCommand reads this preference, so after the second close, a
                            // later start removes the button at once.
                            COUNT_CLOSE_VIEW++;
                            if(COUNT_CLOSE_VIEW>=2){
                                editor.putBoolean("enable_widget",false);
                                editor.commit();
                                COUNT_CLOSE_VIEW=0;
                            }

                            stopSelf();
                        }

                        // The centre zone is a 101 by 101 px square. On 1080 by 1920 with a 100 px
                        // icon, a button at x 490 and y 910 has its centre at 540 and 960 and hits
                        // it; at x 600 it misses by 60 px.
                        if ((Math.abs(wi - cX) <= 50) && (Math.abs(hi - cY) <= 50)) {

                            startActivityClean();
                            try{
                                windowManager.removeView(circleView);
                                if(timerCircleSmall!=null)
                                    timerCircleSmall.cancel();
                            }
                            catch (Exception e){

                            }try {
                                windowManager.removeView(viewClose);
                            }
                            catch (Exception e){

                            }

                            return true;
                        }
                        try {
                            windowManager.removeView(viewClose);
                        }
                        catch (Exception e){}
                        // Snaps the button to the nearer side edge 50 ms after release, reading
                        // layoutParams at that moment.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                move(layoutParams.x, layoutParams.y);
                            }
                        }, 50);
                        Log.d("TEST", "CLICKCLICK");

                        try {
                            windowManager.removeView(circleView);
                            if(timerCircleSmall!=null)
                                timerCircleSmall.cancel();
                        }
                        catch (Exception e){

                        }


                        // Consumes the release, so the view's own click handling does not see it.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                         wi = display.getWidth() / 2;
                         hi = display.getHeight() / 2;

                         cX = layoutParams.x + (img.getWidth() / 2);
                         cY = layoutParams.y + (img.getHeight() / 2);

                        // The same zone test as on release. While the finger stays inside, isScale
                        // blocks the vibration and timer swap from repeating on every move event.
                        if ((Math.abs(wi - cX) <= 50) && (Math.abs(hi - cY) <= 50)) {

                            if (!isScale) {
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                // Stops the small-circle timer and animation before starting the
                                // large one, so only one timer restarts imgCircle.
                                vibrator.vibrate(500);
                                if(timerCircleSmall!=null){
                                    timerCircleSmall.cancel();
                                }
                                if(timerTaskCircleSmall!=null){
                                    timerTaskCircleSmall.cancel();
                                }
                                if(animationCircleViewSmall!=null){
                                    animationCircleViewSmall.cancel();
                                }
                                imgCircle.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Swaps in a two-layer TransitionDrawable as the marker of
                                        // the centre zone.
                                        Drawable[] layers = new Drawable[2];
                                        layers[0] = getResources().getDrawable(com.free.antivirus.year2019.R.drawable.black_hole1);
                                        layers[1] = getResources().getDrawable(com.free.antivirus.year2019.R.drawable.black_hole_4);
                                        imgCircle.setImageDrawable(new TransitionDrawable(layers));

                                    }
                                });
                                isScale = true;
                                imgCircle.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        animationCircleViewLarge= AnimationUtils.loadAnimation(FloatingButtonClean.this, com.free.antivirus.year2019.R.anim.rotate1);
                                        circleView.startAnimation(animationCircleViewLarge);
                                        @SuppressLint("HandlerLeak") Handler handler1=new Handler(){
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                imgCircle.startAnimation(animationCircleViewLarge);
                                            }
                                        };
                                        timerCircleLarge=new Timer();
                                        timerTaskCircleLarge=new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler1.sendEmptyMessage(1);
                                            }
                                        };
                                        timerCircleLarge.schedule(timerTaskCircleLarge,10,500);
                                    }
                                });
                                // The close bar is hidden while the button sits in the centre zone
                                // and comes back on leaving it.
                                removeViewClose();
                            }


                        } else {
                            // Reverses the entry: stops the large timer, puts back the single
                            // drawable and restarts the small timer.
                            if (isScale) {
                                if(timerCircleLarge!=null) {
                                    timerCircleLarge.cancel();
                                }
                                if(timerTaskCircleLarge!=null){
                                    timerTaskCircleLarge.cancel();
                                }
                                if(animationCircleViewLarge!=null){
                                    animationCircleViewLarge.cancel();
                                }
                                imgCircle.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgCircle.setImageResource(com.free.antivirus.year2019.R.drawable.black_hole1);

                                    }
                                });
                                isScale = false;
                                imgCircle.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        @SuppressLint("HandlerLeak") Handler handler1=new Handler(){
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                // Reuses the animation that the last ACTION_DOWN
                                                // loaded.
                                                imgCircle.startAnimation(animationCircleViewSmall);
                                            }
                                        };

                                        timerCircleSmall=new Timer();
                                        timerTaskCircleSmall=new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler1.sendEmptyMessage(1);
                                            }
                                        };
                                        timerCircleSmall.schedule(timerTaskCircleSmall,10,500);
                                    }
                                });

                                addViewClose();
                            }
                        }

                        // Gives a 50 ms buzz on every move event while the top edge is in the
                        // close zone.
                        if (layoutParams.y > display.getHeight() / PERCENT_HEIGTH_CLOSE ) {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(50);
                        }

                        // New window position is the raw finger position minus the offsets fixed
                        // on ACTION_DOWN.
                        layoutParams.x = (int) event.getRawX() - deltaX;
                        layoutParams.y = (int) event.getRawY() - deltaY;
                        try {
                            windowManager.updateViewLayout(view, layoutParams);
                        } catch (Exception e) {

                        }


                        // Returning false during a move does not stop later events, because
                        // ACTION_DOWN was not consumed by returning false.
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture takes the circle and the close bar down as a release
                        // does, but neither cleans nor closes.
                        removeViewClose();
                        try {
                            windowManager.removeView(circleView);
                        }
                        catch (Exception e){

                        }
                        if(timerCircleSmall!=null)
                            timerCircleSmall.cancel();
                        if(timerCircleLarge!=null)
                            timerCircleLarge.cancel();
                        isScale=false;
                        return true;
                }
                // Other actions, such as pointer events, are left unhandled.
                return false;
            }
        });


    }

    /**
     * Bumps a persistent counter and commits it at once before choosing the activity. Then it
     * removes the button if it is still on screen and stops the service. Callers remove the circle
     * and the close bar on their own.
     */
    private void startActivityClean(){
        long COUNT_CLEAN_BY_FLOATINGVIEW=sharedPreferences.getLong("count_clean_by_floatingciew",0)+1;
        editor.putLong("count_clean_by_floatingciew",COUNT_CLEAN_BY_FLOATINGVIEW);
        editor.commit();
        Intent intent=null ;
        // Counts 1, 2 and 3 open the transparent activity, and 4 and 8 open MainActivity.
        if(COUNT_CLEAN_BY_FLOATINGVIEW%MAX_COUNT_CLEAN_BY_FLOATINGVIEW==0){
             intent = new Intent(FloatingButtonClean.this, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own to start
            // an activity in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        else {
             intent = new Intent(FloatingButtonClean.this, TranperentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Marks the launch as coming from the floating button for the activity that receives
            // it.
            intent.putExtra("open_by_service", true);
        }
        startActivity(intent);
        if (windowManager != null) {
            if (view != null) {
                // Checking isShown avoids removing a window that a close drop has already taken
                // down.
                if (view.isShown()) {
                    windowManager.removeView(view);
                }
            }
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The circle timers would go on after the service; isScale is static, so it is reset for
        // the next button.
        if(timerCircleSmall!=null)
            timerCircleSmall.cancel();
        if(timerCircleLarge!=null)
            timerCircleLarge.cancel();
        isScale=false;
    }

    /**
     * Runs after onCreate on every start. A missing preference counts as false, so the button is
     * removed and the service stops unless the preference is set to true. START_STICKY asks the
     * system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!sharedPreferences.getBoolean("enable_widget",false)){
            try{
            windowManager.removeView(view);}
            catch (Exception e){

            }
            stopSelf();
        }
        else {
            // Shown on each start while the widget is enabled.
            Toast.makeText(this, getString(com.free.antivirus.year2019.R.string.clean_now), Toast.LENGTH_SHORT).show();
        }
        return START_STICKY;
    }

    /**
     * Slides the button one pixel per step, about a millisecond apart, toward whichever side edge
     * its centre is closer to. The loop runs on a new thread so the sleeps do not block the UI.
     * Each step is posted to the main-thread handler, because the window manager must update the
     * view on that thread.
     */
    public void move(final int x1, final int y1) {
        final int centerX = x1 + iconWidth / 2;
        final int distanceRight = display.getWidth() - centerX;
        // On a 1080 px display with iconWidth 100 and x1 = 200, centerX is 250 and distanceRight
        // is 830, so the button moves left. Then x runs from 200 down to 1.
        if (centerX < distanceRight) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Left slide takes centerX − iconWidth/2 steps, so about 200 ms when
                        // centerX is 250 and iconWidth is 100.
                        for (int i = centerX; i > iconWidth / 2; i--) {

                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Written on the worker thread. Each posted runnable reads
                            // layoutParams when it runs, so a post can apply a later x than the
                            // one set in its step.
                            layoutParams.x = i - iconWidth / 2;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        windowManager.updateViewLayout(view, layoutParams);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                        }
                    }
                });
        } else {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts at centerX, because display width minus distanceRight equals it, and
                    // stops before width minus half the image width. On 1080 px with a 100 px icon
                    // and x1 of 800, i runs from 850 to 1029, leaving x at 979 and the right edge
                    // at 1079.
                    for (int i = display.getWidth() - distanceRight; i < display.getWidth() - img.getWidth() / 2; i++) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        layoutParams.x = i - iconWidth / 2;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    windowManager.updateViewLayout(view, layoutParams);
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }
            });
        }

        // Each call starts a new thread and stores it in the field.
        thread.start();
    }
}
