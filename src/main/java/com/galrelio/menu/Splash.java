/*
 * Shows the launch splash screen with AndEngine: a full-screen background and a logo that grows
 * for two seconds. While it shows, the screen starts AppEngine, checks the subscription through
 * billing and, for a launch with intent data and no Facebook session, tries a Facebook login.
 * Control leaves for MainMenu through goToHome. It gets there from the end of the logo animation,
 * a Facebook login answer, the SmartAds initialized event or the subscription interstitial result.
 * AppEngine and SmartAds report back through the global EventDispatcher to notifyEvent, and each
 * observer is removed once its event arrives.
 */
package com.galrelio.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;

import com.facebook.FacebookSdk;
import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.privacymanager.PrivacyManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Permission;
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType;
import com.lormeren.billingv2.callback.IValidateSubscriptionCallback;
import com.lormeren.billingv2.model.service_response.ValidateSubscriptionResponse;
import com.lormeren.billingv2.utils.IActivityLoader;
import com.lormeren.newbilling.InitBilling;
import com.galrelio.activity.subscription.ActivitySubscriptionInterstitial;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.billing.BillingHandler;
import com.galrelio.buracoitaliano.BuracoItalianoApplication;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.preferences.PreferencesManager;
import com.galrelio.vip.VIPManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class Splash extends BaseGameActivity implements IEventObserver {

	/**
	 * Camera size in pixels. The 800 by 480 defaults are replaced by the display size in
	 * onLoadEngine, and onLoadScene scales and places both sprites from these values.
	 */
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;

	/**
	 * The logo starts at 90 percent of its fitted scale and grows to 100 percent over
	 * SPLASH_DURATION seconds.
	 */
	private static final float SPLASH_SCALE_FROM = 0.9f;
	private static final float SPLASH_SCALE_TO = 1.0f;
	private static final int SPLASH_DURATION = 2;

	private PreferencesManager preferencesManager;

	private boolean isSplashLoadFinished = false;
	/**
	 * Set once a follow-up subscription validation has been sent, so initValidateSubscription
	 * sends at most one.
	 */
	private boolean isValidateSubscriptionCallback = false;

	private TextureRegion mLoadingScreenTextureRegion;
	private TextureRegion mLoadingScreenBkgTextureRegion;

	private final Logger logger;

	private BillingHandler billingHandler;

	/**
	 * Static, so it outlives this instance for the life of the process; onCreate reads it to close
	 * a Splash that is brought to the front again.
	 */
	private static boolean activityStarted = false;



	public Splash() {
		super();
		logger = Logger.getLogger("AppEngine - BuracoItaliano", getClass().getName());
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		logger.verbose("Creating Splash");

		// The trigger gets a map keyed appengine whose default entry names the trace
		// app_init_time.
		Map<String, String> timeToInit = new HashMap<>();
		timeToInit.put("default", "app_init_time");

		Map<String, Object> params = new HashMap<>();
		params.put("appengine", timeToInit);

		AppEngine.instance().executeTrigger("perform_trace_start", params);
		BuracoItalianoApplication.loadSdkValidation(new IActivityLoader() {
			@Override
			public Context loadContext() {
				return getApplicationContext();
			}

			@Override
			public Activity loadActivity() {
				return Splash.this;
			}
		});
		// A second Splash reached with FLAG_ACTIVITY_REORDER_TO_FRONT, after one has already run
		// in this process, closes at once, before AppEngine or billing are touched again.
		if (activityStarted && getIntent() != null) {
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				finish();
				return;
			}
		}

		// AppEngine init starts first so its completion event can be observed. The subscription
		// check runs alongside it and never holds back the move to MainMenu.
		initAppEngine();
        // checa se possui assinatura ativa
        checkActiveSubscription();

		if (getIntent().getData() != null) {
			new AnalyticsBrokerPlugin().sendDeepLink(getIntent().getData().toString());
		}

		// Marca que a splash já foi iniciada; se for trazida à frente novamente, é finalizada
		activityStarted = true;
	}

	@Override
	public Engine onLoadEngine() {
		// Volume keys adjust music volume while this screen is up.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Display display = getWindowManager().getDefaultDisplay();
		// The camera matches the display in pixels, e.g. 720 by 1280, and FillResolutionPolicy
		// stretches the render surface over the whole screen.
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();
		final Camera mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT,
				new FillResolutionPolicy(), mCamera));
	}

	@Override
	public void onLoadResources() {

		BitmapTextureAtlas textureAtlasLoading = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(textureAtlasLoading, this, "gfx/splash_logo.png", 1, 1);
		mLoadingScreenTextureRegion = TextureRegionFactory.extractFromTexture(textureAtlasLoading, 2, 2, 383, 210, false);

		BitmapTextureAtlas textureAtlasLoadingBackground = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(textureAtlasLoadingBackground, this, "gfx/splash_BG.png", 1, 1);
		mLoadingScreenBkgTextureRegion = TextureRegionFactory.extractFromTexture(textureAtlasLoadingBackground, 2, 2, 482, 802, false);

		// Both atlases are loaded into the texture manager here, before onLoadScene builds sprites
		// from their regions.
		this.getEngine().getTextureManager().loadTexture(textureAtlasLoading);
		this.getEngine().getTextureManager().loadTexture(textureAtlasLoadingBackground);
	}

	@Override
	public Scene onLoadScene() {
		Scene scene = new Scene();
		Sprite background = new Sprite(0, 0, mLoadingScreenBkgTextureRegion) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
		};
		background.setScaleCenter(0, 0);
		// Each axis is scaled on its own so the background fills the camera. For 720 by 1280 and a
		// 482 by 802 region, X is about 1.49 and Y about 1.60.
		background.setScaleX(CAMERA_WIDTH / background.getWidth());
		background.setScaleY(CAMERA_HEIGHT / background.getHeight());
		scene.attachChild(background);

		Sprite coreLogo = new Sprite(0, 0, mLoadingScreenTextureRegion);
		coreLogo.setScaleCenter(coreLogo.getWidth() * 0.5f, coreLogo.getHeight() * 0.5f);
		coreLogo.setRotationCenter(coreLogo.getWidth() * 0.5f, coreLogo.getHeight() * 0.5f);
		float scale = 1;
		// The logo is shrunk only when it would cover 80 percent or more of the width. At 400
		// pixels wide the limit is 320, and 383 is over it, so scale becomes 320/383, about 0.84.
		if (coreLogo.getWidth() >= CAMERA_WIDTH * 0.8f) {
			scale = (CAMERA_WIDTH * 0.8f) / coreLogo.getWidth();
		}
		// Placement uses the unscaled size because setScale comes after, and scaling about the
		// sprite's middle keeps it centered. For 720 by 1280, x is 168.5 and y is 481.5, a little
		// above the vertical middle.
		coreLogo.setPosition((CAMERA_WIDTH - coreLogo.getWidthScaled()) * 0.5f, (CAMERA_HEIGHT - coreLogo.getHeightScaled()) * 0.45f);

		coreLogo.setScale(scale * SPLASH_SCALE_FROM);
		// The animation end is one route to MainMenu. It is skipped while a Facebook login is
		// pending, and that login's callback moves on instead.
		coreLogo.registerEntityModifier(new ScaleModifier(SPLASH_DURATION, scale * SPLASH_SCALE_FROM, scale * SPLASH_SCALE_TO, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
				if (!isTryingToLoginToFacebook) {
					onSplashAnimationFinish();
				}
			}
		}, IEaseFunction.DEFAULT));
		scene.attachChild(coreLogo);

		return scene;
	}

	@Override
	public void onLoadComplete() {

		// The flag is cleared first so the animation listener only holds back when a login is
		// actually started below.
		isTryingToLoginToFacebook = false;

		// Login is tried only for a launch carrying intent data and no valid Facebook session;
		// either answer moves on.
		if (getIntent().getData() != null && !FacebookManager.instance().isValidSession()) {
			isTryingToLoginToFacebook = true;
			FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {
				@Override
				public void onUserData(Object user) {
					isSplashLoadFinished = true;
					tryGoToNextActivity();
				}

				@Override
				public void onError(String error) {
					isSplashLoadFinished = true;
					tryGoToNextActivity();
				}
			});
		}
	}

	private boolean isTryingToLoginToFacebook;

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);

		// Every result goes to FacebookManager first so its login flow can complete; only the
		// subscription interstitial code leads to MainMenu.
		FacebookManager.instance().onActivityResult(requestCode, responseCode, intent);

		if (requestCode == ActivitySubscriptionInterstitial.SUBSCRIPTION_INTERSTITIAL_RESULT) {
			goToHome();
		}
	}

	private void onSplashAnimationFinish() {
		isSplashLoadFinished = true;
		tryGoToNextActivity();
	}

	private void tryGoToNextActivity() {
		// When AppEngine is ready, go home directly. Otherwise non-VIP users wait for SmartAds,
		// whose initialized event calls goToNextActivity through notifyEvent.
		if (isAppEngineInitialized()) {
			goToNextActivity();
		} else {
			initSmartAdsAndGoToNextActivity();
		}
	}

	private void initSmartAdsAndGoToNextActivity() {
		// VIP users skip ads, so nothing has to wait for SmartAds.
		boolean isVIP = new VIPManager(getApplicationContext()).isVIP();
		if (!isVIP) {
			initializeSmartAds();
		} else {
			goToNextActivity();
		}
	}

	private void goToNextActivity() {
		goToHome();
	}

	private void goToHome() {
		// Several routes can reach here. Once finish has been called, isFinishing is true, so
		// later calls start no second MainMenu.
		if (isFinishing()) {
			return;
		}
		Intent mainIntent = new Intent(Splash.this, MainMenu.class);
		startActivity(mainIntent);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// Reseta a intent, já que ela não é gerenciada nesta tela
		setIntent(new Intent());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The dispatcher is global; a destroyed Splash no longer waits for SmartAds.
		EventDispatcher.getInstance().removeObserver("SmartAdsEvent_SmartAdsInitialized", this);
		super.onDestroy();
		logger.verbose("Splash destroyed");
	}

	private void checkActiveSubscription() {
		// Kept in a field because both the InitBilling callback and initValidateSubscription use
		// it.
		billingHandler = new BillingHandler(new IActivityLoader() {
			@Override
			public Context loadContext() {
				return getApplicationContext();
			}

			@Override
			public Activity loadActivity() {
				return Splash.this;
			}
		}, new InitBilling() {
			@Override
			public void onSuccess(boolean service) {
				// Validation starts only when billing reports service as true. onError does
				// nothing, so a failed billing setup leaves navigation unaffected.
				if (service) {
					billingHandler.validateSubscription(getValidateSubscriptionCallback());
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	private void initValidateSubscription() {

		boolean isVIP = new VIPManager(getApplicationContext()).isVIP();
		if (!isVIP) {
			// Each validation answer calls this method, so the flag allows one follow-up. The
			// first answer sends a second validation; the second answer finds the flag set and
			// stops.
			if (billingHandler != null && !isValidateSubscriptionCallback) {
				isValidateSubscriptionCallback = true;
				billingHandler.validateSubscription(getValidateSubscriptionCallback());
			}
		}
	}

	private IValidateSubscriptionCallback getValidateSubscriptionCallback() {
		return new IValidateSubscriptionCallback() {
			@Override
			public void onSuccess(ValidateSubscriptionResponse successValidateSubscription) {
				// Calling getPreferencesManager() in the condition creates the manager, so the
				// direct preferencesManager use below cannot be null. The pending state is cleared
				// only on a successful answer while a validation is pending.
				if (successValidateSubscription.getSuccess() && getPreferencesManager().hasPendingSubscriptionValidation()) {
					getPreferencesManager().getPurchaseResponseData();
					preferencesManager.getSkuDetails();
					preferencesManager.setPendingSubscriptionValidation(false, null, null);
				}
				logger.verbose(successValidateSubscription.toString());
				initValidateSubscription();
			}

			@Override
			public void onError(String errorValidateSubscription) {
				logger.error(errorValidateSubscription);
				initValidateSubscription();
			}
		};
	}

	@Override
	public void notifyEvent(Event event) {
		// Both events can reach this observer; each branch removes its own observer, so it runs
		// once.
		if (event.getType().equals("AppEngineEvent_InitializationComplete")) {
			EventDispatcher.getInstance().removeObserver("AppEngineEvent_InitializationComplete", this);

			Permission facebook = PrivacyManager.INSTANCE.getPermission(ProviderType.ANALYTICS, "Facebook");
			// Auto logging is on only for ON or SAFE. Any other permission, including null, gives
			// false.
			boolean autoLogAppEventsEnabled = Arrays.asList(Permission.ON, Permission.SAFE).contains(facebook);
			logger.debug("[PRIVACY] Setting Facebook autoLogAppEventsEnabled to '%s'", autoLogAppEventsEnabled);
			FacebookSdk.setAutoLogAppEventsEnabled(autoLogAppEventsEnabled);

			Permission oneSignal = PrivacyManager.INSTANCE.getPermission(ProviderType.PUSH, "OneSignal");
			boolean enabledOneSignal = Arrays.asList(Permission.ON, Permission.SAFE).contains(oneSignal);
			// The OneSignal permission is only logged here; nothing else reads this value.
			if (enabledOneSignal) {
				logger.verbose("[PRIVACY] Initializing OneSignal");
			}

			// SmartAds starts after AppEngine finishes, and its initialized event leads on to
			// MainMenu.
			initializeSmartAds();
		}

		if (event.getType().equals("SmartAdsEvent_SmartAdsInitialized")) {
			EventDispatcher.getInstance().removeObserver("SmartAdsEvent_SmartAdsInitialized", this);
			goToNextActivity();
		}
	}

	private void initAppEngine() {
		// Only the INITIAL state registers this observer and starts init. When AppEngine is
		// already initializing, no completion observer is added here, so moving on depends on the
		// animation end path. In the INITIALIZED state nothing happens.
		if (AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIAL) {
			logger.verbose("Initializing AppEngine...");
			EventDispatcher.getInstance().addObserver("AppEngineEvent_InitializationComplete", this);
			AppEngine.instance().initialize();
		} else if (AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZING) {
			logger.verbose("AppEngine already initializing. Waiting...");
		}
	}

	private boolean isAppEngineInitialized() {
		return AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZED;
	}

	private PreferencesManager getPreferencesManager() {
		// Created lazily on first use, with this activity as context.
		if (preferencesManager == null) {
			preferencesManager = new PreferencesManager(this);
		}
		return preferencesManager;
	}

	private void initializeSmartAds() {
		// Evento para saber quando o SmartAds terminou de inicializar
		EventDispatcher.getInstance().addObserver("SmartAdsEvent_SmartAdsInitialized", this);
		SmartAdsHelper.INSTANCE.initialize(new AppEngineHelper(this));
	}
}
