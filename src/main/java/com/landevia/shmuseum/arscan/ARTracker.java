/*
 * Runs an augmented-reality scan screen on EasyAR and jPCT. It owns the camera, the frame
 * streamer, an image tracker and a QR code scanner, and on each GL frame it draws the camera
 * image. It then shows either a video on a recognised target or a 3D model posed from that target.
 * The expected order is initialize, then initGL and resizeGL on the GL thread, then start, then
 * render once per frame, with stop and dispose at the end. Targets are matched by name against a
 * loaded list whose entries choose video (media 0) or model, plus link, scale, transparency and
 * animation. Models load on a background thread, while render and the touch handler share the
 * world, model, pose matrices and lock/gesture fields.
 */
package com.landevia.shmuseum.arscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.easyar.CameraCalibration;
import cn.easyar.CameraDevice;
import cn.easyar.CameraFrameStreamer;
import cn.easyar.Frame;
import cn.easyar.FunctorOfVoidFromPointerOfTargetAndBool;
import cn.easyar.ImageTarget;
import cn.easyar.ImageTracker;
import cn.easyar.Matrix44F;
import cn.easyar.QRCodeScanner;
import cn.easyar.Renderer;
import cn.easyar.Target;
import cn.easyar.TargetInstance;
import cn.easyar.Vec2F;
import cn.easyar.Vec2I;
import cn.easyar.Vec4I;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.ARScanActivity;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Debug;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.view.ScanView;
import com.landevia.shmuseum.model.Data_ar_target;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.BitmapHelper;
import com.threed.jpct.util.MemoryHelper;
import com.threed.jpct.util.ShadowHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * obj, cam, world, sun and fb are static, so every ARTracker instance shares them. Each
 * constructor call replaces world and cam, and the loader thread and render both work on the same
 * world.
 */
public class ARTracker {
    /**
     * Gesture modes used only while a model is locked. DRAG rotates the model, MOVE translates it
     * after a touch that hit it, ZOOM scales it by pinch, and NONE waits for a new gesture.
     */
    private static int TOUCH_NONE=0;
    private static int TOUCH_DRAG=1;
    private static int TOUCH_ZOOM=2;
    private static int TOUCH_MOVE=3;

    private Context context;
    private ARScanActivity activity;

    /**
     * initialize and reloadTargets each add one tracker here. start, stop and dispose act on every
     * tracker in the list.
     */
    private ArrayList<ImageTracker> trackers;

    private CameraDevice camera ;
    private CameraFrameStreamer streamer;

    /**
     * Filled by initGL with one renderer, and render only ever uses index 0. dispose calls clear
     * on this list, so initGL must have run before dispose.
     */
    private ArrayList<VideoRenderer> video_renderers;
    private Renderer videobg_renderer;
    /**
     * Entries are looked up by the tracked target's name. render reads name, media, video,
     * transparent, scale, url, url_label and animation from the matching entry.
     */
    private ArrayList<Data_ar_target> targetlist;

    /**
     * cameraMatrix holds the tracked target's pose for the current frame. For models it is
     * averaged, rotated and scaled in place before use, and lockObject snapshots it into
     * lockedMatrix.
     */
    private Matrix44F projectionMatrix ;
    private Matrix44F cameraMatrix;

    /**
     * Both are set from the camera calibration: fovy is image height over vertical focal length,
     * and fov is width over horizontal focal length. For example, 720 / 1000 gives 0.72.
     * updateCamera passes fovy to setFOV and fov to setYFOV.
     */
    private float fovy ;
    private float fov ;
    private Data_ar_target currentItem;

    /**
     * Last calibration rotation seen. A change in it forces updateViewport to recompute the
     * viewport.
     */
    private int rotation = 0;
    /**
     * Placeholder until updateViewport computes a viewport from the real view and camera sizes.
     */
    private Vec4I viewport = new Vec4I(0, 0, 720, 1280);

    /**
     * Link and label of the current entry, refreshed on each tracked frame and also used by
     * onVideoCompleted.
     */
    private String strURL = "";
    private String strLabel = "";


    /**
     * Looping audio for the loaded model. It exists only while bFoundAudio is true, and every use
     * checks both.
     */
    private MediaPlayer mediaPlayer;


    private Object3D ground = null;
    private static Object3D obj;

    /**
     * 16 floats in column-major order, the transposed inverse of the pose, which updateCamera
     * reads to place the jPCT camera.
     */
    private float[] modelViewMat ;
    private static Camera cam;
    private static World world;
    private static Light sun;
    private static FrameBuffer fb;

    /*for rotating model */
    private boolean is_locked_object = false;
    /**
     * True after any frame that had a target instance. It becomes false on a frame without one or
     * after an exception, and the next tracked frame then restarts pose smoothing.
     */
    private boolean bFound=false;
    private int touchMode = TOUCH_NONE;
    private float xpos = -1;
    private float ypos = -1;

    /**
     * currScale is saveScale times the ratio of the current finger distance to the distance at
     * pinch start, limited to 0.2..5. saveScale only changes when the second finger lifts.
     */
    private float pinchStartDistance = 0;
    private float currScale = 1;
    private float saveScale=1;

    /**
     * Per-move translation deltas written by onTouchEvent. render applies them once and sets them
     * back to 0.
     */
    private float transX = 0;
    private float transY = 0;

    /**
     * Hologram mode clears to black, draws no camera image and never shows the link.
     */
    private boolean is_hologram = false;
    private boolean is_front_camera = false;

    /**
     * When 1, a finished model load stops the image trackers and shows the lock controls.
     * releaseObject resets it to 0.
     */
    private int is_autolock=0;
    /**
     * Animation mode 1..5 for doAnimate, copied from the entry on each tracked frame and forced to
     * 0 for video entries.
     */
    private int is_animation=0;
    /**
     * ani_scale swings between about -0.2 and 0.2 in mode 5, and ani_scale_zoomin gives its
     * direction. A new model load resets all of them.
     */
    private float ani_x = 0, ani_y=0, ani_z=0, ani_scale=0;
    private boolean ani_scale_zoomin = true;

    private ShadowHelper sh;
    private boolean bFoundAudio = false;

    /**
     * Time the previous frame started; render uses it to pace frames.
     */
    long startTime = System.currentTimeMillis();
    /**
     * With 50 ms between frame starts, drawing is limited to about 20 frames per second.
     */
    int renderDelay = 50; // minimum time between frames in ms

    /**
     * Runtime ID of the target tracked now, or 0 when none is. active_target keeps the ID after
     * the target is lost, so the same target can resume its open video and a different one closes
     * it.
     */
    private int tracked_target = 0;
    private int active_target = 0;
    /**
     * Non-null while an entry has been handled. For media 0 it plays a file; for other entries it
     * is created without opening one.
     */
    private Video video = null;
    /**
     * Set by resizeGL and by a rotation change, and cleared by updateViewport once it has used a
     * real camera size.
     */
    private boolean viewport_changed = false;
    private Vec2I view_size = new Vec2I(0, 0);


    /* QRCode Scanner */
    private QRCodeScanner qrcode_scanner;
    /**
     * The same text, compared ignoring case, is skipped until Cancel clears this. Each frame index
     * is read at most once, and qrcode_ready is false while a dialog is open.
     */
    private String last_qrcode_result;
    private int previous_qrcode_index = -1;
    private boolean qrcode_ready = true;

    /* video render */
    private VideoRenderer current_video_renderer;

    /**
     * Name of the model now in the world. The same tag resumes its audio instead of reloading, and
     * "" forces the next load.
     */
    private String last_obj_tag;

    /**
     * Holds buffer_size recent poses, filled through Util.addMatrix and averaged through
     * Util.avgMatrix to steady the model. array_init_position counts poses added since the target
     * was found.
     */
    private ArrayList<Matrix44F> arrayMatrix;
    /**
     * firstMatrix keeps the first pose after a target is found. lockedMatrix keeps the pose saved
     * by lockObject, which render reuses while locked.
     */
    private Matrix44F firstMatrix, lockedMatrix;
    private int array_init_position = 0;
    private final int buffer_size = 5;


    /**
     * Loads the target list, builds a fresh jPCT world with ambient light 150 on each channel, and
     * takes its camera. The pose buffer is pre-filled with zero matrices so it always holds
     * buffer_size entries.
     */
    public ARTracker(Context context, ARScanActivity activity) {
        this.context = context;
        this.activity = activity;
        trackers=new ArrayList<ImageTracker>();
        targetlist= Common.loadTargetFile(context);
        last_obj_tag = "";
        last_qrcode_result="";
        modelViewMat = new float[16];
        world = new World();
        world.setAmbientLight(150, 150, 150);
        cam = world.getCamera();

        arrayMatrix = new ArrayList<Matrix44F>();
        firstMatrix = new Matrix44F(0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,0);
        lockedMatrix = new Matrix44F(0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,0);

        for (int i=0; i<buffer_size; i++) {
            arrayMatrix.add(new Matrix44F(0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,0));
        }
    }
    /*
     * Load a target json file
     */
    private void loadAllFromJsonFile(ImageTracker tracker, String path) {
        // Each ImageTarget found by setupAll in the given file is queued on the tracker. Loading
        // finishes asynchronously and reports through the callback.
        for (ImageTarget target : ImageTarget.setupAll(path, 0)){
            tracker.loadTarget(target, new FunctorOfVoidFromPointerOfTargetAndBool() {
                // Only logs the result. Any Throwable from logging is swallowed so it cannot
                // escape the tracker's callback.
                @Override public void invoke(final Target target, final boolean status) {
                    try {
                        Debug.i("HelloAR", String.format("load target (%b): %s (%d)", status, target.name(), target.runtimeID()));
                    } catch (Throwable ex) {
                    }
                }
            });
        }
    }
    /**
     * Must run before start. If the camera fails to open it returns false, and neither a tracker
     * nor the QR scanner is created.
     */
    public boolean initialize() {
        camera = new cn.easyar.CameraDevice();
        streamer = new CameraFrameStreamer();
        streamer.attachCamera(camera);
        // Both preferences default to false, meaning normal mode and the back camera.
        is_hologram = Preference.getPref(context, Constants.PREF_HOLOGRAM, false);
        is_front_camera = Preference.getPref(context, Constants.PREF_CAMERA, false);

        boolean status = true;

        // The device index passed to open follows the front-camera preference.
        if (is_front_camera) {
            status &= camera.open(2);
        }else{
            status &= camera.open(0);
        }

        // The tracker and QR scanner both attach to the same streamer, so they read the same
        // camera frames.
        if (status) {
            ImageTracker tracker;
            tracker = new ImageTracker();
            tracker.attachStreamer(streamer);
            // The path is the files directory's name plus /targets.json, passed to setupAll as
            // built.
            loadAllFromJsonFile(tracker, context.getFilesDir().getName()+"/targets.json");
            trackers.add(tracker);
            qrcode_scanner = new QRCodeScanner();
            qrcode_scanner.attachStreamer(streamer);
        }

        return status;
    }

    /*
     *  re-load targets form target file
     */
    public void reloadTargets() {
        // Tracking is stopped so no tracker runs while the list is swapped; a fresh tracker on the
        // existing streamer is then started. The streamer must already exist from initialize.
        stop();
        trackers.clear();
        targetlist= Common.loadTargetFile(context);
        ImageTracker tracker;
        tracker = new ImageTracker();
        tracker.attachStreamer(streamer);
        loadAllFromJsonFile(tracker, context.getFilesDir().getName()+"/targets.json");
        trackers.add(tracker);
        start();
    }

    /*
     * Dispose all tracker objects
     */
    public void dispose() {
        // Video, the model's audio and trackers are released before the streamer and camera they
        // draw from.
        if (video != null) {
            // The video is disposed outright, with no call to onLost.
            video.dispose();
            video = null;
        }
        // Audio is stopped and released only if one was created.
        if (bFoundAudio && mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            bFoundAudio = false;
        }
        // The IDs are reset so a later start treats the next target as newly found.
        tracked_target = 0;
        active_target = 0;
        for (ImageTracker tracker : trackers)
        {
            tracker.dispose();
        }
        trackers.clear();
        // The renderers stay allocated; only the list is emptied, and initGL builds a new one.
        video_renderers.clear();
        current_video_renderer = null;
        if (videobg_renderer != null) {
            videobg_renderer.dispose();
            videobg_renderer = null;
        }
        if (streamer != null) {
            streamer.dispose();
            streamer = null;
        }
        if (qrcode_scanner != null) {
            qrcode_scanner.dispose();
            qrcode_scanner = null;
        }
        if (camera != null) {
            camera.dispose();
            camera = null;
        }
        // sun is static, so disposing it here makes the next model load create a new light.
        if (sun != null) {
            sun.dispose();
            sun = null;
        }

    }

    /**
     * &= does not short-circuit, so every part is started even if an earlier one failed. A null
     * part just makes status false. The image trackers start last, after the camera and streamer
     * that feed them.
     */
    public boolean start() {
        boolean status = true;
        // The null checks on this and the next two lines guard the start calls; setFocusMode on
        // the camera follows without its own check.
        status &= (camera != null) && camera.start();
        status &= (streamer != null) && streamer.start();
        status &= (qrcode_scanner != null) && qrcode_scanner.start();
        camera.setFocusMode(2);
        status &= startImageTracker();
        return status;
    }

    /**
     * Stops in the reverse of start's order: consumers first, then streamer, then camera. Every
     * stop is attempted even if one fails.
     */
    public boolean stop() {
        boolean status = true;
        status &= stopImageTracker();
        status &= (qrcode_scanner != null) && qrcode_scanner.stop();
        status &= (streamer != null) && streamer.stop();
        status &= (camera != null) && camera.stop();
        return status;
    }

    /**
     * Returns true only if every tracker started, and true if the list is empty.
     */
    public boolean startImageTracker() {
        boolean status = true;
        for (ImageTracker tracker : trackers)
        {
            status &= tracker.start();
        }
        return status;
    }

    /**
     * Also called by the loader thread when autolock is on, and restarted by releaseObject.
     */
    public boolean stopImageTracker() {
        boolean status = true;
        for (ImageTracker imgTracker : trackers)
        {
            status &= imgTracker.stop();
        }
        return status;
    }

    /*
     * Init OpenGL objects
     * Must be called inside the GL thread
     */
    public void initGL() {
        // Runs when a GL context is created. An open video is closed and the IDs are cleared so
        // the next tracked frame reopens it.
        if (active_target != 0) {
            if (video != null) {
                video.onLost();
                video.dispose();
                video = null;
            }
            tracked_target = 0;
            active_target = 0;
        }

        if (videobg_renderer != null) {
            videobg_renderer.dispose();
        }
        // The background renderer is rebuilt for the current GL context.
        videobg_renderer = new Renderer();

        // A single VideoRenderer is created, and render reads texId() of index 0 to decide whether
        // video can be opened.
        video_renderers = new ArrayList<VideoRenderer>();
        for (int k = 0; k < 1; k += 1) {
            VideoRenderer video_renderer = new VideoRenderer();
            video_renderer.init();
            video_renderers.add(video_renderer);
        }
        current_video_renderer = null;
    }

    /*
     * Resize OpenGL viewport
     * Must be called inside the GL thread
     */
    public void resizeGL(int width, int height) {
        // Only the size is stored here; the viewport is recomputed on the next render because
        // viewport_changed is set.
        view_size = new Vec2I(width, height);
        viewport_changed = true;

        // jPCT's frame buffer must match the surface size, so it is recreated on each resize.
        if (fb != null) fb.dispose();
        fb = new FrameBuffer(width, height);

    }


    /**
     * Scales the camera image to cover the whole view and centres it, cropping the overflow. For
     * example, a 1280x720 camera at rotation 90 becomes 720x1280. In a 1080x2160 view the ratios
     * are 1.5 and 1.6875, so 1.6875 is used: viewport 1215x2160 at x (1080-1215)/2 = -67, y 0.
     */
    private void updateViewport() {
        // Without a camera or calibration, rotation is taken as 0.
        CameraCalibration calib = camera != null ? camera.cameraCalibration() : null;
        int rotation = calib != null ? calib.rotation() : 0;
        if (rotation != this.rotation) {
            this.rotation = rotation;
            viewport_changed = true;
        }
        if (viewport_changed) {
            Vec2I size = new Vec2I(1, 1);
            if ((camera != null) && camera.isOpened())
                size = camera.size();
            // At 90 or 270 degrees the camera image is upright on screen, so its width and height
            // swap.
            if (rotation == 90 || rotation == 270) {
                size = new Vec2I(size.data[1], size.data[0]);
            }
            // max chooses covering over fitting, so no border is left in either direction.
            float scaleRatio = Math.max((float) view_size.data[0] / (float) size.data[0], (float) view_size.data[1] / (float) size.data[1]);
            Vec2I viewport_size = new Vec2I(Math.round(size.data[0] * scaleRatio), Math.round(size.data[1] * scaleRatio));
            viewport = new Vec4I((view_size.data[0] - viewport_size.data[0]) / 2, (view_size.data[1] - viewport_size.data[1]) / 2, viewport_size.data[0], viewport_size.data[1]);

            // The flag stays set while the camera is closed, so the 1x1 placeholder is replaced
            // once a real size is known.
            if ((camera != null) && (camera.isOpened()))
                viewport_changed = false;
        }
    }

    /**
     * Called once per GL frame. It paces the frame, clears the screen, draws the camera image,
     * then takes one of three paths: the locked model, the tracked target, or QR scanning when no
     * target is seen.
     */
    public void render() {
        long endTime = System.currentTimeMillis();
        long dt = (endTime - startTime);
        try {
            // For example, if the last frame started 20 ms ago the thread sleeps 30 ms. startTime
            // is reset after the sleep, so the gap is measured between frame starts.
            if (dt < renderDelay) {
                Thread.sleep( (renderDelay - dt));
            }
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // White background normally, black in hologram mode where no camera image covers it.
        if (!is_hologram) {
            GLES20.glClearColor(1.f, 1.f, 1.f, 1.f);
        }else{
            GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // The error check draws over the full view, not the cropped viewport, and when the
        // renderer reports an error the frame ends there.
        if (videobg_renderer != null) {
            Vec4I default_viewport = new Vec4I(0, 0, view_size.data[0], view_size.data[1]);
            GLES20.glViewport(default_viewport.data[0], default_viewport.data[1], default_viewport.data[2], default_viewport.data[3]);
            if (videobg_renderer.renderErrorMessage(default_viewport))
                return;
        }

        if (streamer == null) //这个判定此乃必要，可以避免Streamer函数去peek，再出现错误
            return;
        // The frame is disposed in the finally block on every path after this, including the early
        // returns below.
        Frame frame = streamer.peek();
        try {
            // The viewport is refreshed before drawing, so rotation or resize changes apply on the
            // same frame.
            updateViewport();
            GLES20.glViewport(viewport.data[0], viewport.data[1], viewport.data[2], viewport.data[3]);

            // The camera image is drawn before any 3D content so the model or video appears over
            // it.
            if (videobg_renderer != null && !is_hologram) {
                videobg_renderer.render(frame, viewport);
            }

            // While the loader thread rebuilds the world, only the camera image is drawn.
            if (bLoadingObject) {
                return;
            }


            // A locked model ignores live tracking and is drawn from the pose saved at lock time.
            // Gesture deltas are applied once and zeroed, so each move event acts once, while
            // currScale is set as an absolute scale.
            if (is_locked_object && is_autolock == 0) {
                Util.copyMatrix(lockedMatrix, cameraMatrix);

                Vec2I size = camera.cameraCalibration().size();
                Vec2F focalLength = camera.cameraCalibration().focalLength();
                // Refreshed every locked frame from the calibration, with the same formula as the
                // tracked path.
                fovy = size.data[1] / focalLength.data[1];
                fov = size.data[0] / focalLength.data[0];

                // Inverting and then transposing the pose gives the layout updateCamera reads for
                // jPCT.
                Matrix44F modelview_inv = Util.Matrix44FInverse(cameraMatrix);
                final Matrix44F modelview_inv_trans = Util.Matrix44FTranspose(modelview_inv);
                System.arraycopy(modelview_inv_trans.data, 0, modelViewMat, 0, 16);

                // Rotation deltas are in radians, from onTouchEvent's pixels divided by 100.
                if (rotateY != 0) {
                    obj.rotateY(rotateY);
                    rotateY = 0;
                }
                if (rotateX != 0) {
                    obj.rotateX(rotateX);
                    rotateX = 0;
                }
                if (transX != 0 || transY != 0) {
                    obj.translate(transX, transY, 0);
                    transX = 0;
                    transY = 0;
                }
                // A scale of exactly 1 is skipped, so it does not override a scale set elsewhere.
                if (currScale != 1.0f) {
                    obj.setScale(currScale);
                }

                // renderScene and draw build the frame in fb, and display presents it.
                updateCamera(cam);
                world.renderScene(fb);
                world.draw(fb);
                fb.display();

                return ;
            }

            // Only the first target instance is used, even if several are seen.
            ArrayList<TargetInstance> targetInstances = frame.targetInstances();
            if (targetInstances.size() > 0) {
                TargetInstance targetInstance = targetInstances.get(0);
                Target target = targetInstance.target();
                int status = targetInstance.status();
                // 3: target is tracked
                if (status == 3) {


                    int id = target.runtimeID();
                    // A different target closes the previous target's video and clears both IDs,
                    // so it is treated as new.
                    if (active_target != 0 && active_target != id) {
                        if (video != null) {
                            video.onLost();
                            video.dispose();
                            video = null;
                        }
                        tracked_target = 0;
                        active_target = 0;
                    }
                    // The lookup runs only on the first tracked frame of a target with no open
                    // video. For a media 0 entry whose renderer texture exists, a video is opened
                    // on that texture, using the transparent variant when transparent is 1. Any
                    // other matching entry gets a Video with no file, which stops the lookup from
                    // repeating.
                    if (tracked_target == 0) {
                        if (video == null && video_renderers.size() > 0) {
                            String target_name = target.name();
                            currentItem = null;
                            // Names are compared exactly, and the first match wins.
                            for(int i=0; i< targetlist.size(); i++) {
                                if(target_name.equals(targetlist.get(i).name)) {
                                    currentItem = targetlist.get(i);
                                    // texId() of 0 means the renderer has no texture, and then no
                                    // file is opened.
                                    if (currentItem.media == 0 && video_renderers.get(0).texId() != 0) {
                                        video = new Video(this);
                                        if (currentItem.transparent == 1) {
                                            video.openTransparentVideoFile(currentItem.video, video_renderers.get(0).texId());
                                        } else {
                                            video.openVideoFile(currentItem.video, video_renderers.get(0).texId());
                                        }
                                        current_video_renderer = video_renderers.get(0);
                                        break;
                                    }
                                    video = new Video(this);
                                    break;
                                }
                            }
                        }
                    }
                    // onFound runs on every tracked frame, not only the first.
                    if (video != null) {
                        video.onFound();
                    }
                    // When the link is longer than 10 characters and hologram mode is off, it is
                    // shown on each tracked frame.
                    strURL = currentItem.url;
                    strLabel = currentItem.url_label;
                    is_animation = currentItem.animation;


                    activity.scanView.setState(ScanView.STATE_SUCCESS);

                    tracked_target = id;
                    active_target = id;

                    if (strURL != null && strURL.length() > 10 && !is_hologram) {
                        activity.enableView(true, strURL, strLabel);
                    }

                    // Only ImageTarget results are drawn; other target types just update state.
                    ImageTarget imagetarget = target instanceof ImageTarget ? (ImageTarget)(target) : null;
                    if (imagetarget != null) {
                        cameraMatrix = targetInstance.poseGL();
                        // Projection with near plane 0.2 and far plane 500.
                        projectionMatrix = camera.projectionGL(0.2f, 500.f);

                        if (currentItem.media == 0) {
                            if (current_video_renderer != null) {
                                if (video != null && video.isPrepared()) {
                                    video.update();
                                    if (video.isRenderTextureAvailable()) {

                                        // Video size is the target size times the entry scale. For
                                        // example, 1.0x0.75 with scale 2 gives 2.0x1.5.
                                        Vec2F vf = imagetarget.size();
                                        if (currentItem.scale > 0) {
                                            vf.data[0] = vf.data[0] * currentItem.scale;
                                            vf.data[1] = vf.data[1] * currentItem.scale;
                                        }
                                        // For transparent videos half the width is taken as the
                                        // picture width. A 1280x720 video on width 2.0 gets height
                                        // 2.0*720/640 = 2.25.
                                        if (currentItem.transparent == 1) {
                                            if (video.getHeight() > 0) {
                                              vf.data[1] = vf.data[0] * (float) video.getHeight() / (float) (video.getWidth()/2);
                                            }
                                        }
                                        current_video_renderer.render(projectionMatrix, cameraMatrix, vf);
                                    }
                                }
                            }
                            // Video entries never animate, whatever the entry says.
                            is_animation = 0;
                        } else {

                            // The first tracked frame after a loss restarts the count, saves the
                            // pose in firstMatrix and adds it. Later frames keep adding. From the
                            // fifth pose on, cameraMatrix is replaced by the buffer average, so
                            // frames 1-4 use the raw pose.
                            if (!bFound) {
                                array_init_position = 0;
                                Util.copyMatrix(cameraMatrix, firstMatrix);
                                Util.addMatrix(cameraMatrix.data, arrayMatrix);

                                array_init_position++;
                            } else {
                                Util.addMatrix(cameraMatrix.data, arrayMatrix);
                                array_init_position++;
                            }
                            if (array_init_position >= buffer_size) {
                                Util.avgMatrix(arrayMatrix, cameraMatrix.data);
                            }


                            // Blending is enabled only for transparent entries, using standard
                            // alpha blending.
                            if (currentItem.transparent == 0) {
                                GLES20.glDisable(GLES20.GL_BLEND);
                            } else {
                                GLES20.glEnable(GLES20.GL_BLEND);
                                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                            }

                            // Same field-of-view formula as the locked path, taken from the live
                            // calibration.
                            Vec2I size = camera.cameraCalibration().size();
                            Vec2F focalLength = camera.cameraCalibration().focalLength();
                            fovy = size.data[1] / focalLength.data[1];
                            fov = size.data[0] / focalLength.data[0];

                            // The pose is turned 180 degrees about Y, then scaled by 0.1 times the
                            // entry scale, or 0.1 without one. For example, scale 2 gives 0.2.
                            Util.rotatePoseMatrix(180.0f, 0, 1, 0, cameraMatrix.data);
                            if (currentItem.scale > 0) {
                                Util.scalePoseMatrix((float) 0.1 * currentItem.scale, (float) 0.1 * currentItem.scale, (float) 0.1 * currentItem.scale, cameraMatrix.data);
                            } else {
                                Util.scalePoseMatrix((float) 0.1, (float) 0.1, (float) 0.1, cameraMatrix.data);
                            }

                            // Must follow the rotate and scale above, because modelViewMat is
                            // built from the adjusted pose.
                            Matrix44F modelview_inv = Util.Matrix44FInverse(cameraMatrix);
                            final Matrix44F modelview_inv_trans = Util.Matrix44FTranspose(modelview_inv);
                            System.arraycopy(modelview_inv_trans.data, 0, modelViewMat, 0, 16);
                            // loadModel returns true only when it has just begun a background
                            // load, and then nothing is drawn this frame. False means the model is
                            // current, is loading, or the tag is shorter than 5 characters.
                            if (!loadModel(currentItem.name)) {
                                if (!bLoadingObject) {
                                    if (currentItem.transparent == 1) {
                                        obj.setTransparency(10); // -1: opaque
                                    } else {
                                        obj.setTransparency(-1);
                                    }

                                    // doAppear grows the model to full size first, and the
                                    // animation starts only after that.
                                    if (doAppear()) {
                                        doAnimate();
                                    }
                                    updateCamera(cam);
                                    world.renderScene(fb);
                                    world.draw(fb);
                                    fb.display();
                                }
                            }
                        }
                    }
                }
                // Set for any target instance, even one whose status is not 3.
                bFound = true;
            } else {
                // stop playing mp3 sound
                if (bFoundAudio && mediaPlayer!=null) {
                    // Audio is paused, not stopped, so loadModel can resume it when the same model
                    // returns.
                    mediaPlayer.pause();
                }

                initScale = 0; //target disappeared, reset model scale

                // Runs once per loss. A prepared video is paused through onLost, and an unprepared
                // one is dropped. active_target is kept so the same target resumes the same video.
                if (tracked_target != 0){
                    if (video != null) {
                        if (video.isPrepared()) {
                            video.onLost();
                        }else{
                            video = null;
                        }
                    }
                    activity.enableView(false, "", "");
                    // With autolock on, the scan view keeps its state.
                    if (is_autolock==0) {
                        activity.scanView.setState(ScanView.STATE_SCANING);
                    }
                    tracked_target = 0;
                }
                // QR text is checked only on frames without a target, once per frame index, and
                // not while a dialog is open.
                if (frame.index() != previous_qrcode_index && qrcode_ready) {
                    previous_qrcode_index = frame.index();
                    String text = frame.text();
                    // last_qrcode_result is updated even when the text does not match, so a code
                    // that does not match is not checked again on every frame.
                    if (text != null && !text.equals("") && text.compareToIgnoreCase(last_qrcode_result) != 0) {
                        last_qrcode_result = text;
                        // Only text starting with this prefix opens a dialog. Scanning stays
                        // blocked until one of its buttons is pressed.
                        if (text.startsWith("http://www.arscan.example/i/AR")) {
                            qrcode_ready = false;
                            qrcode_ready = false;
                            // render runs on the GL thread, so the dialog is built and shown on
                            // the UI thread.
                            activity.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                                        mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                                        mMaterialDialog.setMessage(activity.getString(R.string.msg_download_data));

                                        mMaterialDialog
                                                .setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {

                                                    // OK passes the scanned text to the main activity's
                                                    // doScanResult and closes this screen.
                                                    public void onClick(View v) {
                                                        qrcode_ready = true;
                                                        mMaterialDialog.dismiss();
                                                        Common.mainActivity.doScanResult(last_qrcode_result);
                                                        activity.finish();
                                                    }
                                                });
                                        mMaterialDialog
                                                .setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {

                                                    // Cancel clears the last result so the same code can
                                                    // open the dialog again.
                                                    public void onClick(View v) {
                                                        qrcode_ready = true;
                                                        last_qrcode_result = "";
                                                        mMaterialDialog.dismiss();

                                                    }
                                                });
                                        mMaterialDialog.show();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
                bFound = false;
            }

        } catch(Exception e) {
            // Any failure ends the frame with bFound false, so pose smoothing restarts on the next
            // tracked frame.
            e.printStackTrace();
            bFound = false;

        } finally {
            // Every peeked frame is released here.
            frame.dispose();
        }
    }

    /*-------------------------------------------------
     * modelview matrix: 4*4 matrix in column major
     * [m0 m4 m8 m12]
     * [m1 m5 m9 m13]
     * [m2 m6 m10 m14]
     * [m3 m7 m11 m15]
     *------------------------------------------------*/

    private void updateCamera(Camera _cam) {
        // Places the jPCT camera from the column-major modelViewMat. The third column gives the
        // view direction, the first the up vector and the fourth the position, with the sign flips
        // shown to match jPCT's axes.
        if (modelViewMat != null) {
            float[] m = modelViewMat;

            // The up vector comes from the matrix's first column.
            SimpleVector camUp = new SimpleVector(-m[0],-m[1],m[2]);
            SimpleVector camPosition = new SimpleVector(m[12],m[13],-m[14]);
            SimpleVector camDirection = new SimpleVector(-m[8],-m[9],m[10]);

            _cam.setOrientation( camDirection, camUp );
            _cam.setPosition( camPosition );

            // adjustFovToNearPlane is called after both field-of-view values are set.
            cam.setFOV(fovy);
            _cam.setYFOV(fov);
            _cam.adjustFovToNearPlane();
        }
    }

    /**
     * Reset to 0 when a target is lost or a new model loads, so the model grows in again each
     * time.
     */
    float initScale=0.f;
    /**
     * Each call adds 0.2 to the scale and returns false. Once the scale reaches 1 (after about
     * five steps) it returns true and the scale is left as is.
     */
    public boolean doAppear () {
        boolean done = false;
        if (initScale>=1.f) {
            done = true;
        } else {
            // The 0.2 steps add up in float, so the count of steps before 1 is reached is
            // approximate.
            initScale+=0.2;
            obj.setScale(initScale);

        }
        return done;
    }


    /**
     * Applies one animation step per drawn frame. Modes 1-3 rotate 0.01 radian about one axis,
     * mode 4 makes a small random rotation on all axes, and mode 5 pulses the scale. Any other
     * value does nothing.
     */
    public void doAnimate() {
        if (is_animation>0) {
            switch(is_animation) {
                case 1: // rotate x
                    ani_x = 0.01f;
                    obj.rotateX(ani_x);
                    break;
                case 2: // rotate y
                    ani_y = 0.01f;
                    obj.rotateY(ani_y);
                    break;
                case 3: // rotate z
                    ani_z = 0.01f;
                    obj.rotateZ(ani_z);
                    break;
                // A new Random is created on every frame in this mode.
                case 4: //rotate all
                    Random rnd = new Random();
                    // abs of nextInt()%20 is 0..19, so each factor is 0..0.95, and after the 0.02
                    // factor below each rotation is at most 0.019 radian.
                    ani_x = Math.abs(rnd.nextInt()%20)/20.f;
                    ani_y = Math.abs(rnd.nextInt()%20)/20.f;
                    ani_z = Math.abs(rnd.nextInt()%20)/20.f;
                    obj.rotateX(ani_x*0.02f);
                    obj.rotateY(ani_y*0.02f);
                    obj.rotateZ(ani_z*0.02f);
                    break;
                // ani_scale climbs by 0.01 until it passes 0.2, then falls until it drops below
                // -0.2, so the scale swings between about 0.79 and 1.21.
                case 5: //Jelly
                    if (ani_scale_zoomin) {
                        ani_scale += 0.01f;
                        if (ani_scale> 0.2f) {
                            ani_scale_zoomin = false;
                        }
                    } else {
                        ani_scale -= 0.01f;
                        if (ani_scale < -0.2f) {
                            ani_scale_zoomin = true;
                        }
                    }
                    // setScale here overrides the scale set by doAppear.
                    obj.setScale(1.f+ani_scale);
                    break;
            }
        }
    }

    /**
     * Set on the render thread before the loader thread starts and cleared by that thread when it
     * ends. render skips 3D drawing while it is set.
     */
    private boolean bLoadingObject = false;
    /**
     * Tags shorter than 5 characters never load. The current tag just resumes its audio, and a new
     * tag starts a background load and returns true.
     */
    private boolean loadModel(final String tag) {
        boolean ret=false;
        if (tag.length()>=5) {
            if (!bLoadingObject) {
                // No reload happens for the current tag, so the world keeps the existing model.
                if (last_obj_tag.compareTo(tag) == 0) {
                    if (bFoundAudio && mediaPlayer!=null) {
                        mediaPlayer.start();
                    }
                }else {
                    // The tag is recorded before loading, so a failed load is not retried for the
                    // same tag while it stays current.
                    last_obj_tag = tag;
                    initScale = 0; //target changed, reset model scale
                    bLoadingObject = true;

                    // Audio of the previous model is stopped and released before the new one
                    // loads.
                    if (bFoundAudio && mediaPlayer!=null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        bFoundAudio = false;
                    }

                    // The thread clears the world and loads textures, then the serialized model.
                    // It adds a light once and resets the animation state. With autolock on it
                    // stops tracking and shows the lock controls, then starts any looping audio.
                    new Thread(new Runnable() {
                        public void run() {
                            activity.scanView.setState(ScanView.STATE_READY);
                            world.removeAllObjects();
                            // The model is read from ardata/<tag>/main.ser under the app's files
                            // directory.
                            File file = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + tag, "main.ser");

                            try {
                                // Textures load first so they are registered in the texture
                                // manager before the model is added.
                                loadTextures(tag);
                                FileInputStream in = new FileInputStream(file);
                                obj = loadModelOBJ(in);
                                obj.setName(tag);
                                obj.setCollisionMode(3);
                                obj.strip();

                                world.addObjects(obj);
                                // The light is created once and kept across models; dispose clears
                                // it.
                                if(sun == null) {
                                    sun = new Light(world);
                                    sun.setIntensity(250, 250, 250);
                                }

                                // The light sits 50 units off in x and y at z 100. For example, a
                                // centre of (10, 20, 5) puts the light at (-40, -30, 100).
                                SimpleVector sv_t=new SimpleVector();
                                sv_t.set(obj.getTransformedCenter());
                                sv_t.z=100;
                                sv_t.y-=50;
                                sv_t.x-=50;
                                sun.setPosition(sv_t);

                                // Animation state is reset so the new model starts from its base
                                // pose and scale.
                                ani_x = 0;
                                ani_y = 0;
                                ani_z = 0;
                                ani_scale = 0;
                                ani_scale_zoomin = true;

                                MemoryHelper.compact();
                                world.renderScene(fb);
                                // In autolock mode, tracking stops once the model is in the world,
                                // and the lock controls are shown on the UI thread.
                                if (is_autolock==1){
                                    stopImageTracker();
                                    autoLockObject();
                                }

                                //check if audio exists
                                File fileAudio = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + tag + ".mp3");
                                // Audio is optional: a file ardata/<tag>.mp3 plays in a loop if it
                                // exists.
                                if (fileAudio.exists()) {
                                    bFoundAudio = true;
                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(fileAudio.getPath());
                                    mediaPlayer.prepare();
                                    mediaPlayer.setLooping(true);
                                    mediaPlayer.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared even after an exception, so render resumes drawing.
                            bLoadingObject = false;
                        }
                    }).start();
                    ret=true;
                }
            }
        }
        return ret;
    }

    /**
     * Reads a jPCT serialized object and sets its centre to the origin.
     */
    private Object3D loadModelOBJ(InputStream inputStream) throws UnsupportedEncodingException {
        Object3D o3d = Loader.loadSerializedObject(inputStream);
        o3d.setCenter(SimpleVector.ORIGIN);

        return o3d;
    }

    /**
     * Registers each .jpg or .jpeg file in the tag's folder under its file name, replacing a
     * texture with the same name. Images are rescaled to the sizes Util.adjustSize returns.
     */
    private void loadTextures(String tag) {
        TextureManager txtMgr = TextureManager.getInstance();
        File tagFolder = new File(context.getFilesDir().getAbsolutePath() + "/ardata/"+tag);
        try {
            // If the folder is missing, listFiles returns null. The loop then throws, the catch
            // below ends the scan and no textures load.
            for (File child : tagFolder.listFiles()) {
                if (child.getName().endsWith(".jpg") || child.getName().endsWith(".jpeg")) {
                    String filename = child.getName();
                    // Removing first lets a new model reuse a file name.
                    if (txtMgr.containsTexture(filename)) {
                        txtMgr.removeTexture(filename);
                    }
                    FileInputStream in = new FileInputStream(child);
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();

                    // The bitmap is rescaled before the Texture is created from it.
                    txtMgr.addTexture(filename, new Texture(BitmapHelper.rescale(bmp, Util.adjustSize(bmp.getWidth()), Util.adjustSize(bmp.getHeight()))));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotation deltas in radians written by onTouchEvent and zeroed by render after use.
     */
    private float rotateY=0;
    private float rotateX=0;
    /**
     * Gestures act only on a locked model, except that lifting a finger on a shown model locks it.
     * It always returns true, so every event is taken.
     */
    public boolean onTouchEvent(MotionEvent e) {

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A gesture starts only from the idle state with one finger down.
                if (is_locked_object && touchMode==TOUCH_NONE && e.getPointerCount() == 1) {
                    xpos = e.getX();
                    ypos = e.getY();
                    // The touch is cast as a ray into the scene. A hit moves the model and a miss
                    // rotates it; jPCT returns RAY_MISSES_BOX when nothing is hit.
                    SimpleVector dir = Interact2D.reproject2D3DWS(cam, fb, Math.round(xpos),Math.round(ypos)).normalize();
                    Object[] res = world.calcMinDistanceAndObject3D(cam.getPosition(), dir, 100000000f);
                    Float pickedDistance = (Float) res[0];
                    // The touch becomes a drag (rotate) on a miss, or a move (translate) on a hit.
                    if (pickedDistance != Object3D.RAY_MISSES_BOX) {
                        touchMode = TOUCH_MOVE;
                    }else{
                        touchMode = TOUCH_DRAG;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (is_locked_object) {
                    // The pinch scales only if it started at least 50 pixels apart.
                    if (touchMode == TOUCH_ZOOM && pinchStartDistance > 0.0f) {

                        float temp = getPinchDistance(e)/pinchStartDistance;
                        currScale = saveScale*temp;

                        // For example, saveScale 1 with fingers going from 200 to 300 pixels gives
                        // 1.5, and 200 to 1200 gives 6, which is limited to 5.
                        currScale = currScale>5?5:currScale;
                        currScale = currScale<0.2?0.2f:currScale;
                        Debug.i("Pinch:", String.valueOf(currScale));

                    } else if (touchMode == TOUCH_DRAG) {
                        // Deltas are measured from the last event, so each move adds a small step.
                        float xd = e.getX() - xpos;
                        float yd = e.getY() - ypos;

                        // 100 pixels of drag turn the model 1 radian. The screen's y axis points
                        // down, so the sign is flipped.
                        rotateY = xd/100;
                        rotateX = -yd/100;

                        xpos = e.getX();
                        ypos = e.getY();
                    } else if (touchMode == TOUCH_MOVE) {
                        // Same step scheme as dragging, but it translates.
                        float xd = e.getX() - xpos;
                        float yd = e.getY() - ypos;

                        // 100 pixels move the model 1 unit, with y flipped as for rotation.
                        transX = xd/100;
                        transY = -yd/100;

                        xpos = e.getX();
                        ypos = e.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (is_locked_object) {
                    // Lifting ends a drag or move. A zoom ends on ACTION_POINTER_UP, so here it
                    // breaks early and keeps its mode.
                    if (!(touchMode == TOUCH_DRAG || touchMode == TOUCH_MOVE))
                    {
                        break;
                    }
                    touchMode = TOUCH_NONE;
                }else {
                    // Unlocked: a lift on a shown model (media 1) while a target is found casts a
                    // ray. A hit locks the model unless autolock is on.
                    if (currentItem != null && currentItem.media == 1 && bFound) {
                        xpos = e.getX();
                        ypos = e.getY();
                        SimpleVector dir = Interact2D.reproject2D3DWS(cam, fb, Math.round(xpos), Math.round(ypos)).normalize();
                        Object[] res = world.calcMinDistanceAndObject3D(cam.getPosition(), dir, 100000000f);
                        Float pickedDistance = (Float) res[0];
                        if (pickedDistance != Object3D.RAY_MISSES_BOX) {
                            if (is_autolock == 0)
                                lockObject();
                        }
                    }
                }
                break;
            // A second finger starts a zoom only when fingers are at least 50 pixels apart, so a
            // small start distance cannot enlarge jitter.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (is_locked_object) {
                    if (e.getPointerCount() >= 2) {
                        pinchStartDistance = getPinchDistance(e);
                        if (pinchStartDistance >= 50) {
                            touchMode = TOUCH_ZOOM;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (is_locked_object) {
                    // The pinch result is kept in saveScale so the next pinch continues from it.
                    if (touchMode == TOUCH_ZOOM) {
                        touchMode = TOUCH_NONE;
                        saveScale = currScale;

                    }
                }
                break;
        }
        try {
            // Every touch event sleeps 10 ms before returning.
            Thread.sleep(10);
        }catch (Exception ee) {
            ee.printStackTrace();
        }

        return true;
    }
    /**
     * Straight-line distance between the first two pointers, e.g. 30 and 40 pixels apart gives 50.
     * If pointer 1 is missing the error is caught and partial deltas are used.
     */
    private float getPinchDistance(MotionEvent event) {
        float x=0, y=0;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        return (float)Math.sqrt(x*x+y*y);
    }
    /**
     * Enters locked mode, in which render draws from lockedMatrix and touches move the model. It
     * also shows a notice and the lock button.
     */
    public void lockObject() {
        is_locked_object = true;
        // The current pose is saved so the model stays put even if the target moves.
        Util.copyMatrix(cameraMatrix, lockedMatrix);
        Toast.makeText(context, context.getString(R.string.lock_object_tips), Toast.LENGTH_SHORT).show();
        activity.addLockButton();
    }
    /**
     * Called from the loader thread, so the UI work is posted to the UI thread. It sets no lock
     * flag; tracking was stopped just before it.
     */
    public void autoLockObject() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.scanView.setState(ScanView.STATE_SUCCESS);
                Toast.makeText(context, context.getString(R.string.autolock_object), Toast.LENGTH_SHORT).show();
                activity.addLockButton();
            }
        });
    }
    /**
     * Autolock: clears autolock, forgets the model tag so it reloads on the next tracked frame,
     * and restarts tracking. Manual lock: unlocks and removes the gesture rotation and
     * translation.
     */
    public void releaseObject() {
        if (is_autolock==1) {
            is_autolock = 0;
            last_obj_tag = "";
            startImageTracker();
            Toast.makeText(context, context.getString(R.string.release_object), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.release_object), Toast.LENGTH_SHORT).show();
            // currScale returns to 1, while saveScale keeps the last pinch value.
            is_locked_object = false;
            obj.clearRotation();
            obj.clearTranslation();

            currScale = 1.f;
        }
    }
    public boolean isLocked() {
        return is_locked_object;
    }

    /**
     * Only the model audio is paused here; the camera is stopped through stop.
     */
    public void onPause() {
        if (bFoundAudio && mediaPlayer!=null) {
            mediaPlayer.pause();
        }
    }
    public void onResume() {}


    /**
     * Disposes the finished video and, as on tracking, opens the link if it is longer than 10
     * characters and hologram mode is off.
     */
    public void onVideoCompleted() {
        if (video != null) {
            video.onLost();
            video.dispose();
            video = null;
        }
        if (strURL!=null && strURL.length()>10 && !is_hologram) {
            activity.openURLFromARScan(strURL);
        }
    }
}
