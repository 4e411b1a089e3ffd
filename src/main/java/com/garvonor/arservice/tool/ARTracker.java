/*
 * Runs an augmented-reality camera view. An EasyAR camera feeds one frame streamer, which drives
 * an image tracker and a QR scanner. Each GL frame draws the camera image, then either plays a
 * video on the recognised target or shows a jPCT 3D model posed from the target. The expected call
 * order is constructor, initialize, initGL and resizeGL, start, repeated render, then stop and
 * dispose. The world, model, framebuffer, camera, light and video are static, so they are shared
 * across instances. A background loader thread sets the model and the bLoadingObject flag, and
 * touch gestures queue rotations, moves and scales that the next render applies.
 */
package com.garvonor.arservice.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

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

import com.garvonor.arservice.ARServiceActivity;
import com.garvonor.arservice.view.ScanView;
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

public class ARTracker {

	/**
	 * Used to switch the scan view state, show or hide the link view, and open the target URL.
	 */
	private ARServiceActivity activity;
	//////////// 画像追跡する
	private ArrayList<ImageTracker> trackers;
	private CameraDevice camera;
	/**
	 * The only frame source: initialize attaches the tracker and QR scanner to it, and render
	 * peeks it every frame.
	 */
	private CameraFrameStreamer streamer;
	private Renderer videobg_renderer;
	/**
	 * Loops the optional <tag>.mp3 beside a model; only touched while bFoundAudio is true.
	 */
	private MediaPlayer mediaPlayer;

	////////////// 画像追跡しない
	private QRCodeScanner qrcode_scanner;

	private Context context;
	/**
	 * Per-target settings, matched against the tracked target's name in render.
	 */
	private ArrayList<Data_ar_target > targetlist;
	/**
	 * Both hold EasyAR runtime IDs, with 0 meaning none. tracked_target is cleared when the target
	 * is lost, while active_target stays until a different target appears.
	 */
	private int tracked_target = 0;
	private int active_target = 0;
	/**
	 * Static, so at most one video exists at a time, whichever instance opened it.
	 */
	private static ARVideo video = null;
	private ArrayList<ARVideoRenderer> video_renderers;
	private ARVideoRenderer current_video_renderer;
	/**
	 * Set by resizeGL or a rotation change, and cleared only once an open camera's size has been
	 * used.
	 */
	private boolean viewport_changed = false;
	private Vec2I view_size = new Vec2I(0, 0);
	private int rotation = 0;
	/**
	 * Preview rectangle as x, y, width and height in pixels; this initial value stands until
	 * updateViewport recomputes it.
	 */
	private Vec4I viewport = new Vec4I(0, 0, 720, 1280);
	private String arlist_tag;
	private String strURL = "";
	private String strLabel = "";
	private String last_qrcode_result;
	private int previous_qrcode_index = -1;
	private boolean qrcode_ready = true;
	private static int TOUCH_NONE = 0x00;
	private static int TOUCH_DRAG = 0x01;
	private static int TOUCH_ZOOM = 0x02;
	private static int TOUCH_MOVE = 0x03;
	private int array_init_position = 0;
	/**
	 * Number of zeroed matrices the constructor puts into arrayMatrix.
	 */
	private final int buffer_size = 5;

	private static World world;
	private static Object3D obj;
	private static FrameBuffer fb;
	private static Light sun;
	/**
	 * Tag of the model last handed to the loader; loadModel compares against it to avoid
	 * reloading.
	 */
	private String last_obj_tag;
	private ShadowHelper sh;
	private Object3D ground = null;

	/**
	 * Transposed inverse of the pose, read by index in updateCamera.
	 */
	private float[] modelViewMat;
	private Matrix44F projectionMatrix;
	private float fovy;
	private float fov;

	private Data_ar_target currentItem;
	private static Camera cam;
	private ArrayList<Matrix44F> arrayMatrix;
	/**
	 * Latest target pose from poseGL. The model path rotates and scales it in place, and autolock
	 * copies it into lockedMatrix.
	 */
	private Matrix44F cameraMatrix;
	/**
	 * Set by the loader thread under autolock; afterwards render draws from lockedMatrix and no
	 * longer reads tracking results.
	 */
	private boolean is_locked_object = false;
	private boolean bFound = false;
	private Matrix44F firstMatrix;
	private Matrix44F lockedMatrix;

	private int touchMode = TOUCH_NONE;
	/**
	 * Last touch point; each move event measures its delta from here and then updates it.
	 */
	private float xpos = -1f, ypos = -1f;
	private float pinchStartDistance = 0f;
	/**
	 * currScale is the live pinch scale, clamped to 0.2..5. saveScale is its value at the end of
	 * the previous pinch.
	 */
	private float currScale = 1f;
	private float saveScale = 1f;
	/**
	 * Pending translation from a drag on the model, consumed and zeroed by the next locked render.
	 */
	private float transX = 0f;
	private float transY = 0f;

	private boolean is_hologram = false;
	private boolean is_front_camera = false;
	private int is_autolock = 0;
	private int is_animation = 0;

	private float ani_x = 0f;
	private float ani_y = 0f;
	private float ani_z = 0f;
	private float ani_scale = 0f;
	private boolean ani_scale_zoomin = true;
	private boolean bFoundAudio = false;

	/**
	 * Frame pacing: render sleeps until at least renderDelay ms (50, about 20 fps) have passed
	 * since the previous frame.
	 */
	long startTime = System.currentTimeMillis();
	int renderDelay = 50;
	/**
	 * Scale of the appear effect; it rises from 0 to 1 in steps of 0.2 and is reset when the
	 * target is lost or a new model loads.
	 */
	float initScale = 0;
	/**
	 * True while the loader thread runs; render stops after drawing the camera image and loadModel
	 * refuses new loads.
	 */
	private boolean bLoadingObject = false;
	/**
	 * Pending drag rotation in radians, applied once by the locked render and then zeroed.
	 */
	private float rotateY = 0f;
	private float rotateX = 0f;

	/**
	 * Loads the target list and builds a jPCT world with ambient light. Because world and cam are
	 * static, a new instance replaces them for every instance.
	 */
	public ARTracker(ARServiceActivity _activity, String _tag){
		this.context = _activity;
		this.activity = _activity;
		trackers = new ArrayList<ImageTracker>();
		targetlist = Common.loadTargets(context);
		arlist_tag = _tag;
		last_obj_tag = "";
		last_qrcode_result = "";

		modelViewMat = new float[16];

		world = new World();
		world.setAmbientLight(150, 150, 150);
		cam=world.getCamera();

		arrayMatrix = new ArrayList<Matrix44F>();
		firstMatrix = new Matrix44F(0f,0f,0f,0f,
				0f,0f,0f,0f,
				0f,0f,0f,0f,
				0f,0f,0f,0f);
		lockedMatrix = new Matrix44F(0f,0f,0f,0f,
				0f,0f,0f,0f,
				0f,0f,0f,0f,
				0f,0f,0f,0f);
		// Prefills the matrix buffer with buffer_size zero matrices.
		for(int i = 0;i < buffer_size; i++){
			arrayMatrix.add(new Matrix44F(0f,0f,0f,0f,
					0f,0f,0f,0f,
					0f,0f,0f,0f,
					0f,0f,0f,0f));
		}
	}

	/**
	 * 追跡する画像ターゲットを読み込む
	 */
	private void loadAllFromJsonFile(ImageTracker tracker, String path)
	{
		// Every target listed in the JSON is loaded asynchronously; the callback only logs the
		// load status with the target's name and runtime ID.
		for (ImageTarget target : ImageTarget.setupAll(path, 0)) {
			tracker.loadTarget(target, new FunctorOfVoidFromPointerOfTargetAndBool() {
				@Override
				public void invoke(Target target, boolean status) {
					Log.i("HelloAR", String.format("load target (%b): %s (%d)", status, target.name(), target.runtimeID()));
				}
			});
		}
	}

	/**
	 * Creates the camera and streamer, opens the front or default camera, then builds one image
	 * tracker from targets.json under the files directory and a QR scanner on the same streamer.
	 * It returns false if opening fails or throws, before any tracker is added.
	 */
	public boolean initialize() {
		//create camera
		camera = new CameraDevice();
		//create streamer
		streamer = new CameraFrameStreamer();	
		streamer.attachCamera(camera);

		boolean status = true;		
		try{
			// 2: front camera, 0: default camera
			if(is_front_camera)
				status &= camera.open(2);
			else
				status &= camera.open(0);
			if (!status) { return false; }			
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}

		ImageTracker tracker = new ImageTracker();
		tracker.attachStreamer(streamer);
		// Loading targets before adding the tracker to the list means start and stop only see a
		// tracker that already has its targets.
		loadAllFromJsonFile(tracker, context.getFilesDir().getName()+"/arcontent/targets.json");

		trackers.add(tracker);

		qrcode_scanner = new QRCodeScanner();
		qrcode_scanner.attachStreamer(streamer);

		return status;
	}

	public void dispose(){

		// Releases the video and the model's audio first, then the trackers, then streamer,
		// scanner and camera. The light is nulled so the next model load creates a new one.
		if(video != null){
			video.dispose();
			video = null;
		}
		if(bFoundAudio && mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			bFoundAudio = false;
		}
		// Resetting the IDs makes the next tracked frame look up its item and media again.
		tracked_target = 0;
		active_target = 0;
		for(ImageTracker tracker : trackers){
			tracker.dispose();
		}
		trackers.clear();
		video_renderers.clear();
		current_video_renderer = null;
		if(videobg_renderer != null){
			videobg_renderer.dispose();
			videobg_renderer = null;
		}
		if(streamer != null){
			streamer.dispose();
			streamer = null;
		}
		if(qrcode_scanner != null){
			qrcode_scanner.dispose();
			qrcode_scanner = null;
		}
		if(camera != null){
			camera.dispose();
			camera = null;
		}
		if(sun != null){
			sun.dispose();
			sun = null;
		}
	}

	/*
	 * カメラ、追跡機能（AR & QR code）を起動する
	 */
	public boolean start() {
		boolean status = true;
		// Components start in the order camera, streamer, scanner, trackers. Any false makes the
		// result false, but the later steps still run.
		status &= (camera != null) && camera.start();
		status &= (streamer != null) && streamer.start();
		status &= (qrcode_scanner != null) && qrcode_scanner.start();
		// 2: continuous auto focus
		camera.setFocusMode(2);
		status &= startImageTracker();
		return status;
	}

	/*
	 * カメラ、追跡機能（AR & QR code）を停止する
	 */
	public boolean stop() {
		boolean status = true;
		// Stops in the reverse of the start order: trackers, then scanner, streamer and camera.
		status &= stopImageTracker();
		status &= (qrcode_scanner != null) && qrcode_scanner.stop();
		status &= (streamer != null) && streamer.stop();
		status &= (camera != null) && camera.stop();
		return status;
	}

	/*
	 * AR 追跡を起動する
	 */
	public boolean startImageTracker() {
		boolean status = true;
		for(ImageTracker tracker : trackers){
			status &= tracker.start();
		}
		return status;
	}

	/*
	 * AR 追跡を停止する
	 */
	public boolean stopImageTracker() {
		boolean status = true;
		for(ImageTracker imgTracker : trackers){
			status &= imgTracker.stop();
		}
		return status;
	}

	/**
	 * Meant for GL surface creation. It drops any active video and resets the target IDs, so the
	 * next tracked frame reopens the video against the texture of the freshly created renderer.
	 */
	public void initGL() {
		if (active_target != 0) {
			if(video != null){
				video.onLost();
				video.dispose();
				video = null;
			}
			tracked_target = 0;
			active_target = 0;
		}
		if(videobg_renderer != null){
			videobg_renderer.dispose();
		}
		videobg_renderer = new Renderer();
		video_renderers = new ArrayList<ARVideoRenderer>();
		// Exactly one video renderer is created; render only ever uses index 0.
		for(int k = 0; k < 1; k ++){
			ARVideoRenderer video_renderer = new ARVideoRenderer();
			video_renderer.init();
			video_renderers.add(video_renderer);
		}
		current_video_renderer =null;
	}

	/**
	 * Stores the surface size, flags the viewport for recomputation and replaces the static
	 * framebuffer the 3D scene draws into.
	 */
	public void resizeGL(int width, int height) {
		view_size = new Vec2I(width, height);
		viewport_changed = true;
		if(fb != null)
			fb.dispose();
		fb = new FrameBuffer(width,height);
	}

	/**
	 * Aspect-fills the camera image into the view and centres it. For example, a 1080x2160 view
	 * with a 1280x720 camera at rotation 90 gives size 720x1280 and ratios 1.5 and 1.6875. The
	 * larger ratio wins, giving a 1215x2160 viewport at x offset (1080-1215)/2 = -67, so the
	 * overflow is cropped.
	 */
	private void updateViewport() {
		CameraCalibration calib = (camera != null) ? camera.cameraCalibration() : null;
		// This local shadows the field; it is compared with the field and copied into it only when
		// it changes.
		int rotation = (calib != null) ? calib.rotation() : 0;
		if (rotation != this.rotation) {
			this.rotation = rotation;
			viewport_changed = true;
		}
		if (viewport_changed) {
			// Falls back to 1x1 while the camera is closed; viewport_changed then stays true, so
			// the viewport is redone once the camera opens.
			Vec2I size = new Vec2I(1, 1);
			if ((camera != null) && camera.isOpened())
				size = camera.size();
			if (rotation == 90 || rotation == 270) {
				size = new Vec2I(size.data[1], size.data[0]);
			}
			float scaleRatio = Math.max((float) view_size.data[0] / (float) size.data[0], (float) view_size.data[1] / (float) size.data[1]);
			Vec2I viewport_size = new Vec2I(Math.round(size.data[0] * scaleRatio), Math.round(size.data[1] * scaleRatio));
			viewport = new Vec4I((view_size.data[0] - viewport_size.data[0]) / 2, (view_size.data[1] - viewport_size.data[1]) / 2, viewport_size.data[0], viewport_size.data[1]);

			if ((camera != null) && camera.isOpened())
				viewport_changed = false;
		}
	}

	/**
	 * Paces the frame, clears the screen and draws the camera image, then takes one of three
	 * paths: a locked model, a tracked target with video or model, or no target. The peeked frame
	 * is always disposed in finally.
	 */
	public void render() {

		long endTime = System.currentTimeMillis();
		long dt = endTime - startTime ;
		try{
			// With 20 ms elapsed, this sleeps 30 ms before taking the new start time.
			if (dt < renderDelay)
				Thread.sleep(renderDelay-dt);
			startTime = System.currentTimeMillis() ;
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Hologram mode clears to black and later skips both the camera image and the link view.
		if(!is_hologram)
			GLES20.glClearColor(1.f, 1.f, 1.f, 1.f);
		else
			GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);	        
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		if(videobg_renderer != null){
			Vec4I default_viewport = new Vec4I(0, 0, view_size.data[0], view_size.data[1]);
			GLES20.glViewport(default_viewport.data[0], default_viewport.data[1], default_viewport.data[2], default_viewport.data[3]);
			// If the renderer drew an error message, the rest of the frame is skipped.
			if(videobg_renderer.renderErrorMessage(default_viewport))
				return;
		}
		///////////////////////////////// preview pipeline start
		if(streamer != null){
			Frame frame = streamer.peek(); // frameはimageのラップ
			try{
				updateViewport();
				GLES20.glViewport(viewport.data[0], viewport.data[1], viewport.data[2], viewport.data[3]);

				if(videobg_renderer != null && !is_hologram){
					videobg_renderer.render(frame, viewport);
				}

				// While the loader thread runs, only the camera image is shown.
				if(bLoadingObject)return;
				// Locked path: the pose comes from lockedMatrix, which was captured at autolock,
				// not from tracking. Pending touch rotations and moves are applied once and
				// zeroed, so each gesture delta is applied only once.
				if(is_locked_object){

					ARUtil.copyMatrix(lockedMatrix, cameraMatrix);

					Vec2I size = camera.cameraCalibration().size();
					Vec2F focalLength = camera.cameraCalibration().focalLength();
					// Both values are the image size divided by the focal length along one axis;
					// for example, 720 / 1000 gives 0.72.
					fovy=(float)size.data[1]/focalLength.data[1];
					fov=(float)size.data[0]/focalLength.data[0];

					// Inverting and transposing gives the layout whose elements updateCamera reads
					// as direction, up and position.
					Matrix44F modelview_inv = ARUtil.Matrix44FInverse(cameraMatrix);
					Matrix44F modelview_inv_trans = ARUtil.Matrix44FTranspose(modelview_inv);

					System.arraycopy( modelview_inv_trans.data, 0, modelViewMat, 0, 16 );

					if(rotateY != 0){
						obj.rotateY(rotateY);
						rotateY = 0;
					}
					if(rotateX != 0){
						obj.rotateX(rotateX);
						rotateX = 0;
					}
					if(transX != 0 || transY != 0){
						obj.translate(transX, transY, 0);
						transX = 0;
						transY = 0;
					}
					if(currScale != 1){
						obj.setScale(currScale);
					}
					updateCamera(cam);
					world.renderScene(fb);
					world.draw(fb);
					fb.display();
					return;
				}

				// Only the first target instance is considered.
				ArrayList<TargetInstance> targetInstances = frame.targetInstances();
				if(targetInstances.size() > 0){					
					TargetInstance targetInstance = targetInstances.get(0);
					Target target = targetInstance.target();
					int status = targetInstance.status();
					// 3: tracked
					if(status == 3){
						int id = target.runtimeID();
						// A different target was found: its video is stopped and the IDs are reset
						// so the new target's item is looked up below.
						if(active_target != 0 && active_target != id){
							if(video != null){
								video.onLost();
								video.stop();
								video = null;
							}
							tracked_target = 0;
							active_target = 0;
						}
						// The item lookup and video opening happen only on the first tracked
						// frame; later frames reuse currentItem.
						if(tracked_target == 0){
							if (video == null && video_renderers.size() > 0) {
								String target_name = target.name();
								currentItem = null;
								for (int i = 0; i < targetlist.size();i ++ ) {
									if (target_name.equals(targetlist.get(i).name)) {
										currentItem = targetlist.get(i);

										// Media 0 is video, opened only when the renderer has a
										// texture. Transparent items use the transparent video
										// opener.
										if(currentItem.media == 0 && video_renderers.get(0).texId() != 0){
												video = new ARVideo(this);
												if(currentItem.transparent == 1)
													video.openTransparentVideoFile(currentItem.video, video_renderers.get(0).texId());
												else
													video.openVideoFile(currentItem.video, video_renderers.get(0).texId());
												current_video_renderer = video_renderers.get(0);
										}
										break;
									}
								}
							}
						}

						if(video != null){
							video.onFound();
						}
						strURL = currentItem.url;
						strLabel = currentItem.url_label;

						is_autolock = currentItem.autolock;
						is_animation = currentItem.animation;
						activity.scanView.setState(ScanView.STATE_SUCCESS);

						tracked_target = id;
						active_target = id;
						// The link view is enabled only for URLs longer than 10 characters, and
						// never in hologram mode.
						if (strURL != null && strURL.length() > 10 && !is_hologram) {
							activity.enableView(true, strURL, strLabel);
						}

						ImageTarget imagetarget = (target instanceof ImageTarget) ? (ImageTarget) target : null;

						if(imagetarget != null){
							// Fresh pose every frame, with a projection using near 0.2 and far
							// 500.
							cameraMatrix = targetInstance.poseGL();
							projectionMatrix = camera.projectionGL(0.2f, 500f);


							if(currentItem.media == 0){ // video
								if (current_video_renderer != null && video != null && video.isPrepared()) {
									video.update();
									if(video.isRenderTextureAvailable()){										
										Vec2F vf = imagetarget.size();
										if(currentItem.scale > 0){
											vf.data[0] *= currentItem.scale;
											vf.data[1] *= currentItem.scale;										
										}
										// For transparent videos the height comes from half the
										// frame width. For example, a 1280x720 video on a 0.5-wide
										// target gives 0.5*720/640 = 0.5625.
										if(currentItem.transparent == 1 && video.getHeight() > 0){
											vf.data[1] = vf.data[0] * video.getHeight() / (video.getWidth() / 2);
										}
										current_video_renderer.render(projectionMatrix, cameraMatrix, vf);
									}
								}
								// Animations never apply to video items.
								is_animation = 0;
							}else{ // object
								if(currentItem.transparent == 0){
									GLES20.glDisable(GLES20.GL_BLEND);
								}else{
									GLES20.glEnable(GLES20.GL_BLEND);
									GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
								}

								Vec2I size = camera.cameraCalibration().size();
								Vec2F focalLength = camera.cameraCalibration().focalLength();
								fovy=(float)size.data[1]/focalLength.data[1];
								fov=(float)size.data[0]/focalLength.data[0];

								// The model pose is turned 180 degrees about Y and scaled by 0.1
								// times the item scale, in place. This modified matrix is the one
								// autolock copies.
								ARUtil.rotatePoseMatrix(180f, 0, 1, 0, cameraMatrix.data);
								if(currentItem.scale > 0){
									ARUtil.scalePoseMatrix(0.1f * currentItem.scale,0.1f * currentItem.scale, 0.1f * currentItem.scale,cameraMatrix.data);
								}else{
									ARUtil.scalePoseMatrix(0.1f ,0.1f , 0.1f ,cameraMatrix.data);
								}

								Matrix44F modelview_inv = ARUtil.Matrix44FInverse(cameraMatrix);
								Matrix44F modelview_inv_trans = ARUtil.Matrix44FTranspose(modelview_inv);

								System.arraycopy( modelview_inv_trans.data, 0, modelViewMat, 0, 16 );
								// loadModel returns true in the frame that starts a background
								// load, so drawing waits until it returns false with no load
								// running.
								if(!loadModel(currentItem.name) && !bLoadingObject){

									if(currentItem.transparent == 1)
										obj.setTransparency(10);
									else
										obj.setTransparency(-1);

									// The appear effect grows the model first, and the item
									// animation runs only after it reaches full size.
									if(doAppear())
										doAnimate();

									updateCamera(cam);
									world.renderScene(fb);
									world.draw(fb);
									fb.display();									
								}
							}
						}
					}					
					// Set whenever any instance is present, even if it is not in the tracked
					// state.
					bFound = true;
				}else{
					// Lost path: a prepared video is paused through onLost so it can resume, while
					// an unprepared one is stopped and dropped. Audio pauses and the appear effect
					// resets.
					bFound = false;
					if(video != null){
						if(video.isPrepared())
							video.onLost();
						else{
							video.stop();
							video = null;
						}
					}
					if(bFoundAudio && mediaPlayer != null)
						mediaPlayer.pause();

					initScale = 0;

					// The UI resets once per loss, because tracked_target is cleared here.
					// Autolock items keep their scan view state.
					if(tracked_target != 0){
						activity.enableView(false, "", "");
						if(is_autolock == 0)
							activity.scanView.setState(ScanView.STATE_SCANING);
						tracked_target = 0;
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				bFound = false;
			}finally{
				frame.dispose();
			}
		}
	}

	/**
	 * Builds the jPCT camera from modelViewMat: columns 2 and 0 give direction and up, and column
	 * 3 gives position. The sign flips convert between GL axes and jPCT axes.
	 */
	private void updateCamera(Camera _cam){
		if(modelViewMat != null){
			float mat[] = modelViewMat;

			SimpleVector camUp = new SimpleVector(-mat[0], -mat[1], mat[2]);
			SimpleVector camPosition = new SimpleVector(mat[12], mat[13], -mat[14]);
			SimpleVector camDirection = new SimpleVector(-mat[8], -mat[9], mat[10]);
			_cam.setOrientation(camDirection, camUp);			
			_cam.setPosition(camPosition);
			cam.setFOV(fovy);
			_cam.setYFOV(fov);
			_cam.adjustFovToNearPlane();
		}
	}

	/**
	 * Each call adds 0.2 and returns false while the scale is below 1, so starting from 0 it
	 * returns true after about five frames.
	 */
	public boolean doAppear(){
		if(initScale < 1)
		{
			initScale += 0.2;
			obj.setScale(initScale);
			return false;
		}
		return true;
	}

	/**
	 * Applies a small per-frame change. Cases 1 to 3 turn 0.01 rad about one axis. Case 4 draws
	 * nextInt()%20/20, whose absolute value is 0..0.95, and multiplies it by 0.02 for each axis.
	 * Case 5 swings ani_scale between about -0.2 and 0.2, giving a model scale of 0.8 to 1.2.
	 */
	public void doAnimate(){
		if(is_animation > 0){
			switch(is_animation){
			case 1: // rotate around X
				ani_x = 0.01f;
				obj.rotateX(ani_x);
				break;
			case 2: // rotate around Y
				ani_y = 0.01f;
				obj.rotateY(ani_y);
				break;
			case 3: // rotate around Z
				ani_z = 0.01f;
				obj.rotateZ(ani_z);
				break;
			case 4: // random rotation
				Random rnd = new Random();
				ani_x = Math.abs(rnd.nextInt() % 20 / 20.0f);
				ani_y = Math.abs(rnd.nextInt() % 20 / 20.0f);
				ani_z = Math.abs(rnd.nextInt() % 20 / 20.0f);
				obj.rotateX(ani_x * 0.02f);
				obj.rotateY(ani_y * 0.02f);
				obj.rotateZ(ani_z * 0.02f);
				break;
			case 5: // pulsing scale
				if(ani_scale_zoomin)
				{
					ani_scale += 0.01f;
					if(ani_scale > 0.2f)
					{
						ani_scale_zoomin = false;
					}
				}
				else
				{
					ani_scale -= 0.01f;
					if(ani_scale < -0.2f)
					{
						ani_scale_zoomin = true;
					}
				}
				obj.setScale(1.0f + ani_scale);
				break;
			}
		}
	}

	/**
	 * Tags shorter than 5 characters are ignored. A tag equal to the last one resumes audio and
	 * returns false, so the caller draws. A new tag starts a loader thread and returns true.
	 */
	private boolean loadModel(final String tag){
		//Load the serialized model
		boolean bReturn = false;
		if(tag.length() >= 5 && !bLoadingObject){

			if (last_obj_tag.compareTo(tag) == 0) {

				if(bFoundAudio && mediaPlayer != null)
					mediaPlayer.start();

			} else {
				// The tag is recorded before the thread runs, so later frames with this tag take
				// the resume branch whatever the load's outcome.
				last_obj_tag = tag;
				initScale = 0f;
				bLoadingObject = true;
				if(bFoundAudio && mediaPlayer != null){
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					bFoundAudio = false;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// On the loader thread: clears the world, loads the textures, then
						// deserialises main.ser from arcontent/<arlist_tag>/<tag> and adds it.
						// bLoadingObject keeps render from drawing in the meantime.
						activity.scanView.setState(ScanView.STATE_READY);
						world.removeAllObjects();
						File file = new File(context.getFilesDir().getAbsolutePath() + "/arcontent/" + arlist_tag + "/" + tag, "main.ser");
						try {
							loadTextures(tag);
							FileInputStream in = new FileInputStream(file);
							obj = loadModelOBJ(in);
							obj.setName(tag);
							obj.setCollisionMode(3);
							obj.strip();
							world.addObjects(obj);
							// One light is created and reused by later loads until dispose nulls
							// it.
							if(sun == null) {
								sun = new Light(world);
								sun.setIntensity(250, 250, 250);
							}			

							SimpleVector lightPosition = new SimpleVector();

							// The light sits 50 units left of and 50 above or below the model's
							// centre in x and y, at z 100.
							lightPosition.set(obj.getTransformedCenter());
							lightPosition.z = 100;
							lightPosition.y = lightPosition.y - 50;
							lightPosition.x = lightPosition.x - 50;

							sun.setPosition(lightPosition);
							ani_x = 0f;
							ani_y = 0f;
							ani_z = 0f;
							ani_scale = 0f;
							ani_scale_zoomin = true;

							MemoryHelper.compact();
							world.renderScene(fb);
							
							// With autolock, image tracking stops once the model is in place, and the
							// model stays locked at the pose it was found at.
							if(is_autolock == 1){
								stopImageTracker();								
								ARUtil.copyMatrix(cameraMatrix, lockedMatrix);
								is_locked_object = true;
							}
							
							File fileAudio = new File(context.getFilesDir().getAbsolutePath() + "/arcontent/" + arlist_tag + "/" + tag + ".mp3");
							if(fileAudio.exists()){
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
						// Cleared even after an exception, so the tracker is never left stuck in
						// the loading state.
						bLoadingObject = false;
					}
				}).start();	
				bReturn = true;
			}
		}
		return bReturn;
	}

	/**
	 * Centring on the origin makes rotations and scaling pivot there.
	 */
	private Object3D loadModelOBJ(InputStream inputStream) throws UnsupportedEncodingException {
		Object3D o3d = Loader.loadSerializedObject(inputStream);
		o3d.setCenter(SimpleVector.ORIGIN);
		return o3d;
	}

	/**
	 * Registers every .jpg or .jpeg in the tag folder under its file name, replacing any
	 * same-named texture, rescaled with ARUtil.adjustSize. An exception stops the remaining files.
	 */
	private void loadTextures(String tag){
		TextureManager txtMgr = TextureManager.getInstance();
		File tagFolder = new File(context.getFilesDir().getAbsolutePath() + "/arcontent/" + arlist_tag + "/" + tag);
		try {
			for (final File child : tagFolder.listFiles()) {
				if (child.getName().endsWith(".jpg")||child.getName().endsWith(".jpeg")) {
					String filename = child.getName();
					if (txtMgr.containsTexture(filename)) {
						txtMgr.removeTexture(filename);
					}

					FileInputStream in = new FileInputStream(child);
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();

					txtMgr.addTexture(filename, new Texture(BitmapHelper.rescale(bmp, ARUtil.adjustSize(bmp.getWidth()), ARUtil.adjustSize(bmp.getHeight()))));						
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Gestures act only on a locked model. A touch that hits the model selects move, and a miss
	 * selects rotate. Drag deltas are divided by 100, so a 50 px move right gives rotateY 0.5.
	 * Pinch scale is saveScale times end/start distance, so 200 to 300 px gives 1.5. Each event
	 * sleeps 10 ms and reports handled.
	 */
	public boolean onTouchEvent(MotionEvent e){

		switch (e.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			if(is_locked_object && touchMode == TOUCH_NONE && e.getPointerCount() == 1){
				xpos = e.getX();
				ypos = e.getY();

				SimpleVector dir = Interact2D.reproject2D3DWS(cam, fb, Math.round(xpos), Math.round(ypos)).normalize();
				// Casts a ray from the camera through the touch point, and RAY_MISSES_BOX signals
				// no hit.
				Float pickedDistance = (Float)world.calcMinDistanceAndObject3D(cam.getPosition(), dir, 100000000.0f)[0];
				if (pickedDistance.floatValue() != Object3D.RAY_MISSES_BOX) {
					touchMode = TOUCH_MOVE;			    
				} else {
					touchMode = TOUCH_DRAG;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(is_locked_object){
				if (touchMode == TOUCH_DRAG || touchMode == TOUCH_MOVE) {
					touchMode = TOUCH_NONE;
				}	
			}else{
				if(currentItem != null){
					if(currentItem.media == 1){
						if(bFound){
							xpos = e.getX();
							ypos = e.getY();

							SimpleVector dir = Interact2D.reproject2D3DWS(cam, fb, Math.round(xpos), Math.round(ypos)).normalize();
							Float pickedDistance = (Float)world.calcMinDistanceAndObject3D(cam.getPosition(), dir, 100000000.0f)[0];
							if (pickedDistance.floatValue() != Object3D.RAY_MISSES_BOX) {
								if(is_autolock == 0){
								}
							}
						}	
					}
				}	
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if(is_locked_object){
				if (e.getPointerCount() >= 2) {
					pinchStartDistance = getPinchDistance(e);
					// Pinches starting under 50 px apart are ignored, which also covers the 0
					// returned on a bad pointer index.
					if (pinchStartDistance >= 50f) {
						touchMode = TOUCH_ZOOM;
					}
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if(is_locked_object){
				if (touchMode == TOUCH_ZOOM) {
					touchMode = TOUCH_NONE;
					// Stores the final scale as the base for the next pinch.
					saveScale = currScale;
				}
			}
			break;   
		case MotionEvent.ACTION_MOVE:
			if(is_locked_object){
				if (touchMode == TOUCH_ZOOM && pinchStartDistance > 0) {
					float pinchEndDistance = getPinchDistance(e);
					currScale = saveScale * (pinchEndDistance / pinchStartDistance);
					currScale = (currScale > 5f) ? 5f : currScale;
					currScale = (currScale < 0.2f) ? 0.2f : currScale;
				}else if (touchMode == TOUCH_DRAG) {
					float xd = e.getX() - xpos;
					float yd = e.getY() - ypos;
					rotateY = xd / 100f;
					// Y is negated because screen y grows downward.
					rotateX = yd / -100f;
					xpos = e.getX();
					ypos = e.getY();	
				}else if (touchMode == TOUCH_MOVE) {
					float xd = e.getX() - xpos;
					float yd = e.getY() - ypos;
					transX = xd / 100f;
					transY = yd / -100f;
					xpos = e.getX();
					ypos = e.getY();
				}

			}
			break;
		}

		try {
			Thread.sleep(10);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return true;
	}

	/**
	 * Euclidean distance between the first two pointers. If index 1 is invalid the exception is
	 * logged and 0 results.
	 */
	private float getPinchDistance(MotionEvent event) {
		float x = 0;
		float y = 0;
		try {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);        
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return (float)Math.sqrt(x * x + y * y);
	}

	public boolean isLocked(){
		return is_locked_object;
	}

	/**
	 * Pauses only the model audio; the video is left alone.
	 */
	public void onPause(){
		if(bFoundAudio && mediaPlayer != null)
			mediaPlayer.pause();
	}

	public void onResume(){

	}


	/**
	 * Releases the finished video and, for URLs over 10 characters outside hologram mode, opens
	 * the target URL.
	 */
	public void onVideoCompleted(){
		if(video != null){
			video.onLost();
			video.dispose();
			video = null;
		}
		if (strURL != null && strURL.length() > 10 && !is_hologram) {
			activity.openURLFromARScan(strURL);

		}

	}
}
