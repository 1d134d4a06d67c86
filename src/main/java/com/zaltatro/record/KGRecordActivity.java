/*
 * Runs the short-video recording screen. It builds the camera preview, record controls and side
 * panels, registers each controller with one RecordManager, and reacts to event-bus messages so
 * that buttons, the progress ring and the timer follow the shared RecordSessionManager singleton.
 * Taps and drags on the record button, and pinches on the preview, go to the camera delegate for
 * recording, zoom and focus. Music and filter choices arrive as events tagged "record" and are
 * forwarded to the camera delegate and the session. Once a segment exists, the duration limit,
 * music and upload choices are locked, and finishing hands the session to the editing screen.
 */
package com.zaltatro.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.materialselection.SvMaterialPicker;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.common.utils.TimeFormatter;
import com.zaltatro.materialselection.materialUi.KGMaterialPickerActivity;
import com.zaltatro.record.countdown.CountDownView;
import com.zaltatro.record.event.EventMessage;
import com.zaltatro.record.manager.RecordManager;
import com.zaltatro.record.session.RecordSessionManager;
import com.zaltatro.record.encoderhelper.EncodeModeHelper;
import com.zaltatro.record.speed.SpeedPanel;
import com.zaltatro.record.speed.entity.SvRecordSpeedEntity;
import com.zaltatro.record.wiget.RecordCircleProgressBar;
import com.zaltatro.record.wiget.RecordProgressView;
import com.zaltatro.record.wiget.RecordTextureView;
import com.zaltatro.record.wiget.StateTextView;
import com.zaltatro.record.wiget.SvFocusingEfficiencyView;
import com.zaltatro.record.wiget.SvTextImageView;
import com.zaltatro.record.wiget.gesturedetector.ScrollZoomGestureDetector;
import com.zaltatro.record.wiget.gesturedetector.ZoomController;
import com.zaltatro.record.wiget.gesturedetector.ZoomGestureDetector;
import com.zaltatro.shortvideo.R;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.KGSvEditActivity;
import com.zaltatro.svedit.backgroundmusic.cutmusic.event.CutMusicEvent;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.svedit.backgroundmusic.musicselect.MusicSelectActivity;
import com.zaltatro.svedit.backgroundmusic.musicselect.selection.MusicSelection;
import com.zaltatro.svedit.dialog.LogoutDialog;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.filter.FilterNameDelegate;
import com.zaltatro.svedit.filter.data.remote.FilterProtocol;
import com.zaltatro.svedit.widget.ScrollChangeFilterLayout;

/**
 * Handles every button's click in onClick and receives bus events through the overloaded
 * onEventMainThread methods.
 */
public class KGRecordActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "KGRecordActivity";

    protected SvFocusingEfficiencyView focusView;
    protected RecordProgressView progressView;
    protected RecordCircleProgressBar circleProgressBar;
    protected ImageView exitButton;
    protected TextView musicButton;
    protected SvTextImageView speedButton;
    protected SvTextImageView cameraButton;
    protected SvTextImageView countDownButton;
    protected SvTextImageView filterButton;
    protected SvTextImageView uploadButton;
    protected SvTextImageView doneButton;
    protected View deleteButton;
    protected StateTextView limit15Button;
    protected StateTextView limit60Button;
    /**
     * Stays null when no PowerManager is available; otherwise it is acquired in onResume and
     * released in onPause.
     */
    private PowerManager.WakeLock wakeLock;
    private RecordTextureView textureView;
    private ImageView recordButton;
    private View recordBackground;
    private TextView currentTimeView;
    private LogoutDialog exitDialog;
    private RecordManager recordManager;
    /**
     * Camera and recording delegate: recording, focus, zoom, filters, camera switching and music
     * playback all go through it.
     */
    private SvRecordDelegate cameraController;
    /**
     * Opens the filter panel when the filter button is clicked.
     */
    private FilterPanelDelegate sessionHelper;
    private FilterNameDelegate filterHelper;
    private ScrollChangeFilterLayout filterLayout;
    private SpeedPanel speedController;
    private CountDownView countDownController;
    private Animation recordScaleAnim;
    /**
     * True while the record background is at its enlarged 1.2 scale. It is set when the grow
     * animation starts and cleared only when the last remaining segment is deleted.
     */
    private boolean circleScaled;
    /**
     * Set when recording stops, telling the pulse animation's repeat listener to end at the close
     * of a full cycle.
     */
    private boolean stopped;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_record_layout );
        // Views are bound before the controllers exist; the focus callback reads cameraController
        // only when a focus happens, by which time initControllers has run.
        initViews();
        EncodeModeHelper.getInstance().loadEncodeMode();
        new FilterProtocol().fetchFilters();
        // Controllers come after the views because their setup looks up views and needs the
        // activity context.
        initControllers();
        initGestures();
        // From here the onEventMainThread overloads receive bus messages until onDestroy
        // unregisters this activity.
        SvEnvInnerManager.getInstance().eventBusRegister( this );
        PowerManager pm = (PowerManager)getSystemService( Context.POWER_SERVICE );
        if (pm != null) {
            // A screen-dim wake lock keeps the screen from turning off while recording.
            wakeLock = pm.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, "5sing:WakeLock" );
        }
    }

    private void initViews() {
        textureView = (RecordTextureView)findViewById( R.id.surface_view );
        recordButton = (ImageView)findViewById( R.id.iv_record );
        recordBackground = findViewById( R.id.iv_record_bg );
        currentTimeView = (TextView)findViewById( R.id.tv_cur_time );
        recordButton.setOnClickListener( this );
        exitButton = (ImageView)findViewById( R.id.fx_sv_exit_btn );
        exitButton.setOnClickListener( this );
        progressView = (RecordProgressView)findViewById( R.id.fx_sv_recorder_progress );
        circleProgressBar = (RecordCircleProgressBar)findViewById( R.id.am_progressbar );
        musicButton = (TextView)findViewById( R.id.sv_record_music_stiv );
        musicButton.setOnClickListener( this );
        filterLayout = (ScrollChangeFilterLayout)findViewById( R.id.fl_scroll_change_filter );
        focusView = (SvFocusingEfficiencyView)findViewById( R.id.sv_record_focus_view );
        // The focus view returns whatever the camera delegate reports for the tapped point.
        focusView.bindFilterLayout( filterLayout, new SvFocusingEfficiencyView.FocusCallback() {
            @Override
            public boolean onFocus( Rect rect, PointF pointF ) {
                return cameraController.setCameraFocus( pointF );
            }
        } );
        cameraButton = (SvTextImageView)findViewById( R.id.sv_record_camera_stiv );
        cameraButton.setOnClickListener( this );
        filterButton = (SvTextImageView)findViewById( R.id.sv_record_Filter_stiv );
        filterButton.setOnClickListener( this );
        doneButton = (SvTextImageView)findViewById( R.id.sv_record_done_stiv );
        doneButton.setOnClickListener( this );
        speedButton = (SvTextImageView)findViewById( R.id.sv_record_mode_speed_tv );
        speedButton.setOnClickListener( this );
        countDownButton = (SvTextImageView)findViewById( R.id.sv_record_tick_down_stiv );
        countDownButton.setOnClickListener( this );
        deleteButton = findViewById( R.id.sv_record_del_tv );
        deleteButton.setOnClickListener( this );
        uploadButton = (SvTextImageView)findViewById( R.id.sv_record_upload_stiv );
        uploadButton.setOnClickListener( this );
        limit15Button = (StateTextView)findViewById( R.id.sv_record_mode_limit_15 );
        limit15Button.setOnClickListener( this );
        limit60Button = (StateTextView)findViewById( R.id.sv_record_mode_limit_60 );
        limit60Button.setOnClickListener( this );
        // The 15-second button starts out selected, but the session limit and ring maximum are set
        // only when a limit button is clicked.
        limit15Button.setSelected(true);
        limit60Button.setSelected(false);
        // scale animation for the record button
        recordScaleAnim = AnimationUtils.loadAnimation( this, R.anim.recording_scale_anim );
        stopped = false;
        // phase flips on each repeat and starts false, so it is false again after every second
        // repeat. Example: stopped is set after repeat 1 (phase true); at repeat 2 phase returns
        // to false and the animation is cancelled.
        recordScaleAnim.setAnimationListener( new Animation.AnimationListener() {
            boolean phase = false;

            @Override
            public void onAnimationStart( Animation animation ) {
                phase = false;
            }

            @Override
            public void onAnimationEnd( Animation animation ) {

            }

            @Override
            public void onAnimationRepeat( Animation animation ) {
                phase = !phase;
                // once stopped, end the animation after a full cycle
                if (stopped && !phase) {
                    animation.cancel();
                    recordButton.clearAnimation();
                    // Recording stop disabled the button, so it becomes usable again only after
                    // the pulse has ended cleanly.
                    recordButton.setEnabled(true);
                }
            }
        } );
    }

    private void initGestures() {
        // One ZoomController is shared by the pinch detector and the drag detector, so both read
        // the current zoom through getValue and write changes to the same camera.
        ZoomController zoomController = new ZoomController( new ZoomController.ZoomCallback() {
            @Override
            public void onZoomChanged( float zoomValue, boolean isIncrease ) {
                KGSvLog.d(TAG, "onZoom: zoomValue="+zoomValue+" isIncrease="+isIncrease);
                cameraController.setCameraZoom(-1, zoomValue);
            }

            @Override
            public float getValue() {
                KGSvLog.d(TAG, "getCameraZoom: ");
                return cameraController.getCameraZoom();
            }
        } );

        ZoomGestureDetector mediaGestureDetector = new ZoomGestureDetector( this );
        mediaGestureDetector.setFocusView( focusView );
        mediaGestureDetector.setZoomController( zoomController );
        // Horizontal filter swiping is paused for the length of a pinch, so a two-finger zoom does
        // not also change the filter.
        mediaGestureDetector.setExternalScaleListener( new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin( ScaleGestureDetector detector ) {
                KGSvLog.d(TAG, "onScaleBegin: ");
                // disable filter sliding while scaling
                if (filterHelper != null) {
                    filterHelper.setSlidingEnabled(false);
                }
                return super.onScaleBegin( detector );
            }

            @Override
            public void onScaleEnd( ScaleGestureDetector detector ) {
                super.onScaleEnd( detector );
                KGSvLog.d(TAG, "onScaleEnd: ");
                if (filterHelper != null) {
                    filterHelper.setSlidingEnabled(true);
                }
            }
        } );

        ScrollZoomGestureDetector scrollGesture = new ScrollZoomGestureDetector( this );
        // The drag distance that maps to the full zoom range is half the screen height.
        scrollGesture.setMaxDistance( DeviceInfo.getScreenHeight() / 2 );
        // Only ACTION_UP or ACTION_CANCEL ends a hold-to-record, and the delegate's result decides
        // whether the event counts as consumed. Every other action returns false and stays
        // unconsumed.
        scrollGesture.attachTouchListener( recordButton, new View.OnTouchListener() {
            @Override public boolean onTouch( View v, MotionEvent event ) {
                KGSvLog.d(TAG, "onTouch: action= " + event.getActionMasked());
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    boolean result = cameraController.endHoldRecord();
                    KGSvLog.d(TAG, "onTouch: result=" + result);
                    return result;
                }
                return false;
            }
        } );
        scrollGesture.setZoomController( zoomController );
        scrollGesture.setZoomStateListener( new ScrollZoomGestureDetector.ZoomStateListener() {
            @Override
            public void onZoomStart() {
                KGSvLog.d(TAG, "onZoomStarted: ");
                // Starting a drag on the record button begins hold-to-record, so dragging records
                // and zooms at the same time.
                cameraController.beginHoldRecord();
            }

            @Override
            public void onZoomChange() {
                KGSvLog.d(TAG, "onZoom: ");

            }

            @Override
            public void onZoomEnd() {
                KGSvLog.d(TAG, "onZoomEnded: ");
            }
        } );
    }

    private void initControllers() {
        // The manager is created first so that each controller below can be registered as its
        // listener. The manager is then driven through resume, pause and destroy.
        recordManager = new RecordManager();
        cameraController = new SvRecordDelegate();
        recordManager.addListener( cameraController );
        sessionHelper = new FilterPanelDelegate( this );
        recordManager.addListener( sessionHelper );
        filterHelper = new FilterNameDelegate( this, "record" );
        // Looks up the same layout already held in filterLayout and binds it to the filter-name
        // helper under the "record" tag.
        filterHelper.bindLayout( (ScrollChangeFilterLayout)findViewById( R.id.fl_scroll_change_filter ), "record" );
        recordManager.addListener( filterHelper );
        speedController = new SpeedPanel( this );
        recordManager.addListener( speedController );
        countDownController = new CountDownView( this );
        recordManager.addListener( countDownController );
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );
        // The camera delegate is set up in onPostCreate, after onCreate has finished building the
        // layout and the texture view.
        cameraController.init3( this, textureView );
    }

    /**
     * Applies the filter selected for recording.
     */
    public void onEventMainThread( TaggedMessage msg ) {
        // Accepts only code-32 messages tagged "record". The payload must be a Pair of a String
        // name and a Float value, which goes straight to the camera delegate.
        if (32 == msg.code && TextUtils.equals( msg.tag, "record" )) {
            Pair<String, Float> p = (Pair<String, Float>)msg.payload;
            cameraController.applyFilter( p.first, p.second );
        }
    }

    public void onEventMainThread( EventMessage msg ) {
        // Code 0, a progress update, refreshes the ring and the timer, then locks or unlocks
        // controls depending on whether any segment exists yet.
        if (0 == msg.code) {
            // record progress updated
            if (circleProgressBar != null) {
                circleProgressBar.invalidate();
            }
            updateTimeText();
            boolean hasRecordSegment = RecordSessionManager.getInstance().getLastSegment() != null;
            // Dimming to 0.3 and turning off clicks locks the music choice once any segment has
            // been recorded.
            musicButton.setAlpha( hasRecordSegment ? 0.3f : 1f ); //after 1st record segment, no longer adjust music.
            musicButton.setClickable(!hasRecordSegment);
            uploadButton.setVisibility( hasRecordSegment ? View.GONE : View.VISIBLE); //after 1st record segment, upload not allow
            KGSvLog.d( TAG, "onEventMainThread: EVENT_UPDATE_RECORD_PROGRESS hasRecordSegment=" + hasRecordSegment +
                                " listSize"+RecordSessionManager.getInstance().getSegments().size() );
            if( !hasRecordSegment ){
                deleteButton.setVisibility( View.GONE );
                doneButton.setVisibility( View.GONE );
            } else if( RecordSessionManager.getInstance().getTotalDuration() < 1000 ){
                doneButton.setVisibility( View.INVISIBLE );
            }

            //After first segment, the duration limit is locked
            limit15Button.setVisibility( hasRecordSegment ? View.GONE : View.VISIBLE);
            limit60Button.setVisibility( hasRecordSegment ? View.GONE : View.VISIBLE);
            // The exit button is hidden after the first segment; the back key still reaches
            // confirmDiscard.
            exitButton.setVisibility(hasRecordSegment?View.GONE: View.VISIBLE );

        } else if (1 == msg.code) {
            // record state changed
            boolean recording = (boolean)msg.payload;
            updateButtons( recording, false );
            KGSvLog.d( TAG, "onEventMainThread: EVENT_CHANGE_RECORD_STATE isRecoding=" + recording +
                    " listSize" + RecordSessionManager.getInstance().getSegments().size()+
                    " curSeg=" + RecordSessionManager.getInstance().getLastSegment() );

            // The open speed panel is closed in both cases, with hide while recording and
            // hidePanel when stopping.
            if (speedController.visible) {
                if (recording) {
                    speedController.hide();
                } else {
                    speedController.hidePanel();
                }
            }

            if (recording) {
                stopped = false;
                // scale up the background only when it is not scaled yet
                if (!circleScaled) {
                    animateScale( recordBackground, 1.0f, 1.2f, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart( Animator animation ) {
                            circleScaled = true;
                        }

                        @Override public void onAnimationEnd( Animator animation ) {
                            recordButton.startAnimation( recordScaleAnim );
                            circleProgressBar.setVisibility( View.VISIBLE );
                        }

                        @Override public void onAnimationCancel( Animator animation ) {

                        }

                        @Override public void onAnimationRepeat( Animator animation ) {

                        }
                    } );
                } else {
                    recordButton.startAnimation( recordScaleAnim );
                }
                recordButton.setEnabled( true );
            } else {
                stopped = true;
                // The button stays disabled until the pulse listener ends its cycle and enables it
                // again.
                recordButton.setEnabled( false );
                KGSvLog.d( "lockScccc", "stopRecord" );
            }
        } else if (2 == msg.code) {
            // Code 2 refreshes the timer before opening the editor, so the final duration is
            // shown.
            updateTimeText();
            goToEdit();
        } else if (16 == msg.code) {
            // Code 16 carries the chosen speed, and its label replaces the speed button text.
            SvRecordSpeedEntity speed =  (SvRecordSpeedEntity)msg.payload;
            speedButton.setText( speed.label );
        } else if(4 == msg.code ){
            // Code 4 calls updateButtons with both flags true, hiding the tools and the upload
            // button, and locks music and the record button.
            updateButtons( true, true );
            musicButton.setAlpha( 0.3f );
            musicButton.setClickable( false );
            recordButton.setEnabled( false );
        }

    }

    /**
     * Recording hides the tools, exit and limit buttons. Done needs a segment and at least 1000
     * ms: 800 ms gives INVISIBLE, 1200 ms gives VISIBLE. Delete shows only when stopped with a
     * segment. Upload is gone on a full duration or when stopped with a segment.
     */
    private void updateButtons( boolean recording, boolean isFullDuration ) {
        filterButton.setVisibility( recording ? View.GONE : View.VISIBLE );
        speedButton.setVisibility( recording ? View.GONE : View.VISIBLE );
        cameraButton.setVisibility( recording ? View.GONE : View.VISIBLE );
        countDownButton.setVisibility( recording ? View.GONE : View.VISIBLE );
        doneButton.setVisibility( !recording && RecordSessionManager.getInstance().getLastSegment() != null && RecordSessionManager.getInstance().getTotalDuration() >= 1000 ? View.VISIBLE : View.INVISIBLE );
        deleteButton.setVisibility( !recording && RecordSessionManager.getInstance().getLastSegment() != null ? View.VISIBLE : View.GONE );
        uploadButton.setVisibility( isFullDuration || (!recording && RecordSessionManager.getInstance().getLastSegment() != null) ? View.GONE : View.VISIBLE );
        exitButton.setVisibility( recording ? View.GONE : View.VISIBLE );
        limit15Button.setVisibility( recording ? View.GONE : View.VISIBLE);
        limit60Button.setVisibility( recording ? View.GONE : View.VISIBLE);
    }

    /**
     * Scales both axes together over 500 ms; the listener is optional, and the delete handler
     * passes null to shrink back without a callback.
     */
    private void animateScale( View view, float fromScale, float toScale, Animator.AnimatorListener listener ) {
        ObjectAnimator sy = ObjectAnimator.ofFloat( view, "scaleY", fromScale, toScale );
        ObjectAnimator sx = ObjectAnimator.ofFloat( view, "scaleX", fromScale, toScale );
        AnimatorSet as = new AnimatorSet();
        if (listener != null) {
            as.addListener( listener );
        }
        as.play( sx ).with( sy );
        as.setDuration( 500 );
        as.start();
    }

    private void updateTimeText() {
        // The timer shows the session's total recorded milliseconds across all segments.
        long dt = RecordSessionManager.getInstance().getTotalDuration();
        currentTimeView.setText( TimeFormatter.format( dt, false ) );
    }

    public void onEventMainThread( MusicSelection song ) {
        // Accepts a music selection only if it has a play entity with a kadian, and its url field
        // equals "record". The clip start comes from kadian.audio.start.
        if (song != null && song.musicAndTitle.first != null && song.musicAndTitle.first.kadian != null
                && TextUtils.equals( "record", song.url )) {
            Pair<BackgroundMusicPlayEntity, String> selection = song.musicAndTitle;
            applyBackgroundMusic( (BackgroundMusicPlayEntity)selection.first, (String)selection.second,
                        ( (BackgroundMusicPlayEntity)selection.first ).kadian.audio.start);
        }
    }

    /**
     * music which the user picked
     */
    public void onEventMainThread( CutMusicEvent event ) {
        // Applies a cut clip only when the cut came from this screen, using the cut's own path and
        // start time.
        if (event != null && TextUtils.equals( event.from, "record" )) {
            applyBackgroundMusic( event.playEntity, event.musicPath, event.startTime );
        }
    }

    /**
     * Shows "name-author" on the music button, points the camera delegate's playback at the file
     * from startMs, and stores the entity and path in the session, where goToEdit reads them back.
     */
    private void applyBackgroundMusic( BackgroundMusicPlayEntity entity, String musicPath, long startMs ) {
        AudioEntity audio = entity.kadian.audio;
        musicButton.setText( audio.audio_name + "-" + audio.author_name );
        KGSvLog.d( TAG, "setBackGroundMusic: mMusicPath=" + musicPath + " startMs=" + startMs );
        cameraController.setPlaySource( musicPath, startMs );
        RecordSessionManager.getInstance().setBackgroundMusic( entity );
        RecordSessionManager.getInstance().setMusicPath( musicPath );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the manager; the wake lock is held only between them.
        recordManager.resume();

        if (wakeLock != null)
            wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordManager.pause();
        if (wakeLock != null)
            wakeLock.release();
    }

    private void openFilter() {
        sessionHelper.show();
    }

    private void openSpeedPanel() {
        // The speed panel is inflated from its ViewStub on demand.
        speedController.inflatePanel( (ViewStub)findViewById( R.id.vs_speed ) );
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when no segments exist. Otherwise the discard dialog is
        // shown and decides whether to finish.
        if (!confirmDiscard()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick( View v ) {
        final int id = v.getId();
        if (R.id.iv_record == id) {
            // A tap toggles recording; hold-to-record is handled by the touch listener and drag
            // detector set in initGestures.
            cameraController.toggleRecord();
        } else if (R.id.fx_sv_exit_btn == id){
            if (!confirmDiscard() ) {
                finish();
            }
        } else if (R.id.sv_record_music_stiv == id) {
            // Passes the current audio id and kadian to the music picker when a background track
            // is already set.
            Intent data = new Intent();
            data.putExtra( "from", "record" );
            BackgroundMusicPlayEntity music = RecordSessionManager.getInstance().getBackgroundMusic();
            if (music != null && music.kadian != null && music.kadian.audio != null) {
                data.putExtra( "playingAudioId", music.kadian.audio.audio_id );
                Bundle extBundle = new Bundle();
                extBundle.putParcelable( "BackgroundMusic", music.kadian );
                data.putExtra( "ext", extBundle );
            }
            data.setClass( this, MusicSelectActivity.class );
            startActivity( data );
        } else if (R.id.sv_record_camera_stiv == id) {
            cameraController.switchCamera();
        } else if (R.id.sv_record_Filter_stiv == id) {
            openFilter();
        } else if (R.id.sv_record_mode_speed_tv == id) {
            if (speedController != null) {
                if (speedController.isShown()) {
                    speedController.hide();
                } else {
                    openSpeedPanel();
                }
                // visible is flipped after either branch. The state-change handler reads it to
                // decide whether the panel needs closing.
                speedController.visible = !speedController.visible;
            }
        } else if (R.id.sv_record_tick_down_stiv == id) {
            // The countdown view is inflated from its ViewStub and shown.
            countDownController.inflateAndShow( (ViewStub)findViewById( R.id.fx_sv_count_down_layout_vs ) );
        } else if (R.id.sv_record_del_tv == id) {
            // The delete-confirmation dialog is built on first use and reused after that.
            if ( deleteDialog == null ) {
                deleteDialog = new LogoutDialog( KGRecordActivity.this );
                deleteDialog.setTitleText( "确认删除上一段视频？" ).setExitText( "确定" ).setConfirmListener( new LogoutDialog.ConfirmListener() {

                    @Override public void onConfirm() {
                        // deleting the only segment resets the record button
                        if( RecordSessionManager.getInstance().getSegments().size() == 1 ) {
                            circleProgressBar.setVisibility( View.INVISIBLE );
                            animateScale( recordBackground, 1.2f, 1.0f, null );
                            circleScaled = false;
                        }
                        cameraController.deleteLastSegment();
                    }

                } );
                if( deleteDialog != null ) {
                    deleteDialog.setCanceledOnTouchOutside( false );
                }
            }
            if( deleteDialog != null ) {
                deleteDialog.show();
            }

        } else if (R.id.sv_record_done_stiv == id) {
            goToEdit();
        } else if (R.id.sv_record_upload_stiv == id) {
            SvMaterialPicker.startMediaPicker( this, KGMaterialPickerActivity.class );
        } else if (R.id.sv_record_mode_limit_15 == id) {
            limit15Button.setSelected( true );
            limit60Button.setSelected( false );
            // The session limit and the ring maximum are both in milliseconds and change together:
            // 15 * 1000 gives 15000.
            RecordSessionManager.getInstance().setMaxDuration( 15 * 1000 );
            circleProgressBar.setMaxMls( 15 * 1000 );
        } else if (R.id.sv_record_mode_limit_60 == id) {
            limit15Button.setSelected( false );
            limit60Button.setSelected( true );
            RecordSessionManager.getInstance().setMaxDuration( 60 * 1000 );
            circleProgressBar.setMaxMls( 60 * 1000 );
        }

    }

    /**
     * Returns true when segments exist and the dialog was shown, so callers must not finish
     * themselves. Confirming clears the edit session and finishes the activity.
     */
    private boolean confirmDiscard() {
        boolean shouldConfirm = RecordSessionManager.getInstance().getSegments().size() > 0;
        if (shouldConfirm) {
            if (exitDialog == null) {
                exitDialog = new LogoutDialog( this );
                exitDialog.setTitleText( "返回相将不保存录制视频，\n是否放弃?" ).setExitText( "返回" )
                        .setConfirmListener( new LogoutDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                SvEditSessionManager.getInstance().clearSession( true );
                                finish();
                            }
                        } );
            }
            exitDialog.show();

        }
        return shouldConfirm;
    }

    protected void goToEdit() {
        // The edit session is built before the music entity and path are read, and both go to the
        // editor in the "ext" bundle.
        RecordSessionManager.getInstance().buildEditSession();
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable( "musicPlayEntity", RecordSessionManager.getInstance().getBackgroundMusic() );
        bundle.putString( "audioPath", RecordSessionManager.getInstance().getMusicPath() );
        data.putExtra( "ext", bundle );
        data.setClass( KGRecordActivity.this, KGSvEditActivity.class );
        data.putExtra( "from", "record" );
        startActivity( data );
    }

    /**
     * Created lazily by the delete-button branch of onClick.
     */
    LogoutDialog deleteDialog;

    @Override
    protected void onDestroy() {
        // Tears down the manager, stops receiving bus events, and releases the session singleton.
        super.onDestroy();
        recordManager.destroy();
        SvEnvInnerManager.getInstance().eventBusUnregister( this );
        RecordSessionManager.getInstance().release();
    }
}
