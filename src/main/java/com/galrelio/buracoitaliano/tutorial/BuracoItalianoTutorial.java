/*
 * Runs a scripted Buraco tutorial on AndEngine. It sizes the cards from the display and lays out
 * every table region in public static coordinates. It builds a 108-card deck with sprites and
 * deals a fixed hand to the local player and three AI hands. Each step dims the table with a
 * translucent overlay, shows a text balloon, with a Continue button or without one, and places big
 * arrows. It then waits for that button or for one specific touch on the stock, the hand, the meld
 * table or the discard pile. Steps chain through callbacks: welcome, deal, stock, discard pile,
 * pots, drawing, melding, both meld areas, discarding, sorting and the end. Leaving starts the
 * class from the nextActivity extra, if one was given, and finishes.
 */
package com.galrelio.buracoitaliano.tutorial;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.ui.button.IButtonCallBack;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.buracoitaliano.BuracoItalianoGameManager;
import com.galrelio.buracoitaliano.GamePlayerProfile;
import com.galrelio.buracoitaliano.PreferenceInterface;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.ai.AIManager;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.HandLayout;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * AndEngine calls onLoadEngine, onLoadResources, onLoadScene and onLoadComplete in that order, and
 * each relies on fields set by the one before it: card sizes feed the font sizes, and the fonts
 * feed the balloon text.
 */
public class BuracoItalianoTutorial extends BaseGameActivity {
	
	/**
	 * Id passed to showDialog by the back key and matched in onCreateDialog.
	 */
	public static final int DIALOG_EXIT = 1;
	
	/**
	 * Lowest balloon height as a fraction of the camera height; on an 800-pixel-high camera a
	 * balloon is at least 160 high.
	 */
	private static final float BALLOON_MINIMUM_HEIGHT_PERC = 0.2F;
	
	// Working texture size
    private static final int CARD_TEXTURE_WIDTH = 85;
    /**
     * One card cell in the card atlases, in pixels. With 85 by 122 cells, six fit across a 512 row
     * (510) and four down (488), which gives the 24 cards per atlas that createCards assumes.
     */
    private static final int CARD_TEXTURE_HEIGHT = 122;
    /**
     * Card width as a fraction of the screen width before the physical-size cap in
     * setupScreenDimensions; 480 wide gives 81.6.
     */
    private static final float CARD_REL_DIM = 0.17f;
    /**
     * Per-seat values indexed by seat, 0 being the local player. updateScreenConstants fills them
     * from the camera and card size, and onLoadComplete passes DIST_PLAYER_ALIGN to each hand.
     */
    public static int DIST_PLAYER_X[] = {0, 0, 0, 0};
    public static int DIST_PLAYER_Y[] = {0, 0, 0, 0};
    public static int DIST_PLAYER_R[] = {0, 0, 0, 0};
    public static int DIST_PLAYER_ALIGN[] = {0, 0, 0, 0};
    /**
     * Every coordinate from here down starts at zero and only gets its value in
     * updateScreenConstants, which needs the card sizes from setupScreenDimensions. Because the
     * fields are static, all instances of this activity share them.
     */
    public static float SHUFFLE_X = 0;
    public static float SHUFFLE_Y = 0;
    public static float SHUFFLE_R = 0;
    public static float STOCK_X = 0;
    public static float STOCK_Y = 0;
    public static float STOCK_R = 0;
    public static float ARROW_STOCK_X = 0;
    public static float ARROW_STOCK_Y = 0;
    public static float ARROW_STOCK_Y_END = 0;
    public static float ARROW_STOCK_R = 0;
    public static float ARROW_DISCARD_X = 0;
    public static float ARROW_DISCARD_Y = 0;
    public static float ARROW_DISCARD_Y_END = 0;
    public static float ARROW_DISCARD_R = 0;
    /**
     * Pot slots: index 0 holds the bottom pot card unrotated, index 1 the top pot card turned -90
     * degrees.
     */
    public static float POT_X[] = {0, 0};
    public static float POT_Y[] = {0, 0};
    public static float POT_R[] = {0, 0};
    public static float DISCARD_X = 0;
    public static float DISCARD_Y = 0;
    public static float DISCARD_R = 0;
    /**
     * Width of the discard row, from DISCARD_X to STOCK_X short of the right edge.
     */
    public static float DISCARD_W = 0;
    public static float PLAYER_MELDS_AREA_X = 0;
    public static float PLAYER_MELDS_AREA_Y = 0;
    public static float PLAYER_MELDS_AREA_WIDTH = 0;
    public static float PLAYER_MELDS_AREA_HEIGHT = 0;
    public static float PLAYER_MELDS_AREA_ROT = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_X = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_Y = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0;
    public static float RIVAL_MELDS_AREA_X = 0;
    public static float RIVAL_MELDS_AREA_Y = 0;
    public static float RIVAL_MELDS_AREA_WIDTH = 0;
    public static float RIVAL_MELDS_AREA_HEIGHT = 0;
    public static float RIVAL_MELDS_AREA_ROT = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_X = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_Y = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
    /**
     * Top-left anchor handed to the ButtonPositionManager for the action buttons.
     */
    public static float BUTTONS_SCREEN_X = 0;
    public static float BUTTONS_SCREEN_Y = 0;
    public static float BUTTONS_SCREEN_R = 0;
    public static float DECK_NUM_X = 0;
    public static float DECK_NUM_Y = 0;
    public static float DECK_NUM_R = 0;
    public static float DISCARD_LEGEND_X = 0;
    public static float DISCARD_LEGEND_Y = 0;
    public static float DISCARD_LEGEND_R = 0;
    
    /**
     * Seats: the local player at PLAYER_POS plus three AI hands.
     */
    private static final int MAX_PLAYERS = 4;
	
	// Tutorial steps control
	private static final int PLAYER_POS = 0;
	/**
	 * Values of playerSelectMode. They choose which whitelist checkPlayerCardClicked tests the
	 * selection against.
	 */
	private static final int PLAYER_SELECT_MELD = 1;
	private static final int PLAYER_SELECT_DISCARD = 2;
	
	/**
	 * Shared by all instances; only used to pick a bot avatar.
	 */
	private static Random random = new Random();
	
	// Camera
    private Camera mCamera;
    private Scene mScene;
    
    // Screen size
    private int CAMERA_HEIGHT;
    /**
     * Portrait camera size in pixels. setupScreenDimensions swaps the display sides when needed,
     * so the width is never larger than the height.
     */
    private int CAMERA_WIDTH;
    
    // Cards size
    private float cardWidth;
    private float cardHeight;
    /**
     * Ratio of the shown card width to the 85-pixel texture width. It also scales fonts, buttons,
     * arrows and icons.
     */
    private float cardScale;
    private float cardHalfWidth;
    private float cardHalfHeight;
    
    // Cards order
    private final int suitOrder[] = {4, 2, 1, 3};
    /**
     * Indexed by id % 13 in createCards, while suitOrder is indexed by id / 13. Ids 0-12 get suit
     * 4, 13-25 suit 2, 26-38 suit 1 and 39-51 suit 3.
     */
    private final int rankOrder[] = {7,8,9,10,11,12,13,14,15,16,17,18,19};
    /**
     * Points per rank index. Rank 7, which onLoadComplete registers as wild, scores 20; ranks 8-12
     * score 5, ranks 13-18 score 10 and rank 19 scores 15.
     */
    private final int pointsOrder[] = {20,5,5,5,5,5,10,10,10,10,10,10,15};
    /**
     * Value passed to each Card, 1 to 13 in rank order; jokers reuse valueOrder[0].
     */
    private final int valueOrder[] = {1,2,3,4,5,6,7,8,9,10,11,12,13};
    
 	// Textures handles
 	    
    // Card icons
    private BitmapTextureAtlas[] cardTexture = new BitmapTextureAtlas[3];
    /**
     * Atlas holding the balloon background, the arrow and both balloon buttons, cut into regions
     * in onLoadResources.
     */
    private BitmapTextureAtlas tutorialTexture;
    
    // Background and second layer
    private BitmapTextureAtlas mFontTexture;
    private TextureRegion mMenuBackgroundTextureRegion;
    private RepeatingSpriteBackground bkgTexture;
    
    // Buttons
    private BitmapTextureAtlas buttonsTextureAtlas;
    
    // Fonts and textures
    private Font mFont;
    private Font mBalloonFont;
    private BitmapTextureAtlas mBalloonFontTexture;
    
    // Cards texture
    private TextureRegion cardBackTexture;
    /**
     * Two card-back regions from the second row of the third atlas. Each seeds a pool of 48 back
     * sprites.
     */
    private TextureRegion cardBackTexture2;
    
    // Players
    private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS];
    /**
     * The same object as players[PLAYER_POS], kept with its concrete type for tutorial-only calls
     * such as allowCards and setSelectedEnable.
     */
    private PlayerHandTutorial humanPlayerHand;
    
    // Main layer
    private Entity mLayer;
       
    // Position controller
    private ButtonPositionManager screenButtonsPositionManager;
    
    // Cards control
    private Deck deck;
    /**
     * Riffled copy made in onLoadComplete; the stock in deck itself keeps its creation order.
     */
    private Deck deckOriginal;
    
    // Player cards control
    private Deck enabledPlayerCards = new Deck();
   
    // Enables player actions
    private boolean canDrawFromStock = false;
    
    // Cards animation
    private CardsAnimation cardsAnimation;
    
    // Touch areas
    private Rectangle stockTouchArea;
    private MeldsOnTable playerMelds;
    private MeldsOnTable rivalMelds;
    private MeldSprite discardPile;
    /**
     * Whitelists for the hand. enabledPlayerCards holds the four run cards plus the card drawn
     * from the stock. enabledDiscardCard holds the one card the discard step accepts.
     */
    private Deck enabledDiscardCard = new Deck();

	// Control helper variables
	private Card potBottomBackCard;
	/**
	 * Two cards taken off the stock top in configureDeckForTutorial to stand for the pots.
	 * dealCards moves them to the POT slots, and showPotsTutorial points at the top one.
	 */
	private Card potTopBackCard;
	
    // Stock touch control
    private boolean isStockTouchedDown;
    /**
     * Stock press state. TouchedDown marks a gesture that began on the stock. Selected marks that
     * the finger is still inside and the top card is tinted. Enabled gates the whole handler.
     */
    private boolean isStockSelected;
    private boolean isStockTouchEnabled;
    
    private Sprite keyNone;
    /**
     * Key sprites built in onLoadComplete and handed to PlayerHandTutorial.
     */
    private Sprite keyDown;
    
    // Player profiles
    private SparseArray<GamePlayerProfile> playersProfiles;
    
    // Texture for the buttons
    private BitmapTextureAtlas keyTexture;
    
    // Discard legend text
    private Text discardLegend;
    
    /**
     * Starts in meld mode; showSelectCardToDiscardTutorial switches it to discard mode.
     */
    private int playerSelectMode = PLAYER_SELECT_MELD;
    
    /**
     * Activity to open on leaving. When it is null, leaving only finishes this one.
     */
    private Class<?> nextActivityClass;
    
    // Tutorial texture regions
    private TextureRegion balloonBkgTextureRegion;
    private TextureRegion btnPlayNowTextureRegion;
    private TextureRegion btnContinueTextureRegion;
    private TextureRegion bigArrowTextureRegion;
    
    // Black screen to fade current game scene
    private Entity blackScreen;
    // Current visible balloon over the tutorial
    private IEntity currentBalloon;
    // Current visible button over the balloon
    private ButtonSprite balloonButton;
    // Order cards button
    private ButtonSprite orderCardsButton;
    
    private Text playerMeldLegend;
    private Text rivalMeldLegend;
    
    private ButtonSprite undoButton;
    
    /**
     * Arrows now attached to the scene, kept so that removeArrows can detach every one of them
     * before a step adds new ones.
     */
    private List<BigArrowSprite> arrowsOnScreen = new ArrayList<BigArrowSprite>();
    
    @Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// The extra is read as a Class object. Without extras or that key, nextActivityClass stays
		// null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nextActivityClass = (Class<?>) extras.get("nextActivity");
		}
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the exit confirmation instead of closing the activity; other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(DIALOG_EXIT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public Engine onLoadEngine() {
		// Hardware volume keys control music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Card sizes must exist before updateScreenConstants, which derives every layout
		// coordinate from them, and before onLoadResources sizes the fonts by cardScale.
		setupScreenDimensions();
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		updateScreenConstants();
		// Portrait, with FillResolutionPolicy stretching the camera over the whole surface.
		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), this.mCamera);
		// Touch events run on the update thread, the same one that advances the scene, so handlers
		// change entities directly.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);
		return new Engine(engineOptions);
	}
	
	@Override
	public void onLoadResources() {
		// Three 512x512 atlases, one per card sheet, each sheet loaded at the atlas origin.
		this.cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.cardTexture[2] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);
        
        this.mEngine.getTextureManager().loadTextures(this.cardTexture[0], this.cardTexture[1], this.cardTexture[2]);
        
        final BitmapTextureAtlas backgroundTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTexture, this, "gfx/Gradiante_Mesa.png", 0, 0);
		// Only a 480x800 region at (2,2) is used; onLoadComplete stretches it to the camera size.
		mMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture, 2, 2, 480, 800, false);
		getEngine().getTextureManager().loadTexture(backgroundTexture);
		
		this.keyTexture = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The action-key sheet sits at x 0 and the pot icon at x 290. onLoadComplete cuts key
        // regions at x 0 and x 210, and the 19x19 icon at x 290.
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, getResources().getString(R.string.texture_key_actions), 0, 0);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/pot_card_icon.png", 290, 0);
        this.mEngine.getTextureManager().loadTexture(this.keyTexture);
        
        this.tutorialTexture = new BitmapTextureAtlas(1024, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.tutorialTexture, this, getResources().getString(R.string.texture_tutorial), 0, 0);
        // Regions of the tutorial sheet: the balloon is 602x237, the Continue and Play Now buttons
        // are 211x78 stacked at x 605, and the 84x84 arrow sits below them.
        balloonBkgTextureRegion = TextureRegionFactory.extractFromTexture(tutorialTexture, 1, 1, 602, 237, false);
        bigArrowTextureRegion = TextureRegionFactory.extractFromTexture(tutorialTexture, 605, 166, 84, 84, false);
        btnContinueTextureRegion = TextureRegionFactory.extractFromTexture(tutorialTexture, 605, 1, 211, 78, false);
        btnPlayNowTextureRegion = TextureRegionFactory.extractFromTexture(tutorialTexture, 605, 83, 211, 78, false);
        this.mEngine.getTextureManager().loadTexture(this.tutorialTexture);
        
        // Felt image repeated at camera size behind everything.
        this.bkgTexture = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, this.mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.jpg"));
        
        // White font
        this.mFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The size follows the card scale: 28 * 0.96 gives 26.
        this.mFont = FontFactory.create(this.mFontTexture, Typeface.DEFAULT_BOLD, (int) (cardScale * 28), true, Color.WHITE);
        this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
        this.mEngine.getFontManager().loadFont(this.mFont);
        
        // Dark grey font
        this.mBalloonFontTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Balloon font is 32 scaled by the card scale: 30.72 at scale 0.96, truncated to 30.
        this.mBalloonFont = FontFactory.create(this.mBalloonFontTexture, Typeface.DEFAULT_BOLD, (int) (cardScale * 32), true, Color.DKGRAY);
        this.mEngine.getTextureManager().loadTexture(this.mBalloonFontTexture);
        this.mEngine.getFontManager().loadFont(this.mBalloonFont);

        
        // Strip of 56-pixel action button icons, cut by configureScreenButtons at x 0, 56, 112 and
        // 224.
        this.buttonsTextureAtlas = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.buttonsTextureAtlas, this, "gfx/actionbuttonssmall.png", 0, 0);
        this.mEngine.getTextureManager().loadTexture(this.buttonsTextureAtlas);
	}
	
	@Override
	public Scene onLoadScene() {
		this.mScene = new Scene();
		// With binding on, an area that got ACTION_DOWN keeps getting MOVE and UP events even
		// outside its bounds, so the stock handler checks local coordinates itself. Front-to-back
		// traversal lets the topmost area answer first.
		this.mScene.setTouchAreaBindingEnabled(true);
		this.mScene.setOnAreaTouchTraversalFrontToBack();
		return this.mScene;
	}

	@Override
	public void onLoadComplete() {
		// The repeating felt goes under a gradient sprite stretched over the whole camera.
		// Dithering is enabled when that sprite first draws.
		this.mScene.setBackground(this.bkgTexture);
		final Sprite background = new Sprite(0, 0, this.mMenuBackgroundTextureRegion) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
		};
		background.setWidth(CAMERA_WIDTH);
		background.setHeight(CAMERA_HEIGHT);
		this.mScene.attachChild(background);
		
		mLayer = new Entity();
		mScene.attachChild(mLayer);
		
		// Create the deck
		deck = new Deck(108);
		// 108 slots: two copies of 52 cards plus four jokers, all added by createCards.
		deckOriginal = new Deck(108);
		
		AnimationSpeed.setDuration(2);
		
		// These are static settings on MeldsOnTable, so they hold for every meld area in the
		// process. They are set before both areas below are built. Rank 7 and the joker rank are
		// added as wild ranks.
		MeldsOnTable.MIN_NUM_HIGHLIGHT = BuracoItalianoGameManager.BURRACO_SIZE;
		MeldsOnTable.RULES = 9;
		MeldsOnTable.SORT_TYPE = Meld.SORT_MELD;
		MeldsOnTable.WILD_RANKS.add(7);
		MeldsOnTable.WILD_RANKS.add(Card.JOKER_RANK);
		
		MeldsOnTable.DIRECTION = MeldSprite.DIRECTION_VERTICAL;
		MeldsOnTable.HIGHLIGHT_COLOR_CLEAN = 3;
		MeldsOnTable.HIGHLIGHT_COLOR_DIRTY = 4;
		
		playerMelds = new MeldsOnTable(
			PLAYER_MELDS_AREA_X,
			PLAYER_MELDS_AREA_Y,
			PLAYER_MELDS_AREA_ROT,
			PLAYER_MELDS_AREA_WIDTH,
			PLAYER_MELDS_AREA_HEIGHT,
			PLAYER_MELDS_AREA_MARGIN_X,
			PLAYER_MELDS_AREA_MARGIN_Y,
			PLAYER_MELDS_AREA_MARGIN_END_X,
			PLAYER_MELDS_AREA_MARGIN_END_Y,
			cardWidth,
			cardHeight
		);
		// A touch on the table area runs onTouchMeldsTable; touches on single melds do nothing.
		playerMelds.setOnTouchCallBack(
			new IMeldAreaSelectCallBack() {
				@Override
				public void onSelect() {
					onTouchMeldsTable();
				}
			},
			new IMeldSelectCallBack() {
				@Override
				public void onSelect(MeldSprite meld) {}
				@Override
				public void onMeldCompressed() {}
			}
		);
		mScene.registerTouchArea(playerMelds.touchArea);
		playerMelds.enableTouchMelds();
		playerMelds.enableTouchTable();
		playerMelds.createFrame(0.99F);
		// The frame is created but hidden; dealCards shows it together with the rival frame and
		// the discard frame.
		playerMelds.showFrame(false);
		mScene.attachChild(playerMelds.frame, 0);
		
		rivalMelds = new MeldsOnTable(
			RIVAL_MELDS_AREA_X,
			RIVAL_MELDS_AREA_Y,
			RIVAL_MELDS_AREA_ROT,
			RIVAL_MELDS_AREA_WIDTH,
			RIVAL_MELDS_AREA_HEIGHT,
			RIVAL_MELDS_AREA_MARGIN_X,
			RIVAL_MELDS_AREA_MARGIN_Y,
			RIVAL_MELDS_AREA_MARGIN_END_X,
			RIVAL_MELDS_AREA_MARGIN_END_Y,
			cardWidth,
			cardHeight
		);
		// The rival area gets no callbacks through this setter; a no-op meld callback is assigned
		// directly a few lines down.
		rivalMelds.setOnTouchCallBack(
			null,	// We don't use the method
			null
		);
		mScene.registerTouchArea(rivalMelds.touchArea);
		rivalMelds.createFrame(0.99F);
		rivalMelds.showFrame(false);
		rivalMelds.meldCallBack = new IMeldSelectCallBack() {
			@Override
			public void onSelect(MeldSprite meld) {}
			@Override
			public void onMeldCompressed() {}
		};
		mScene.attachChild(rivalMelds.frame, 0);
		
		// Card backs sit in the second row (y 122) of the third atlas, at x 0 and x 85.
		cardBackTexture = TextureRegionFactory.extractFromTexture(
            cardTexture[2],
            CARD_TEXTURE_WIDTH * 0,
            CARD_TEXTURE_HEIGHT,
            CARD_TEXTURE_WIDTH,
            CARD_TEXTURE_HEIGHT,
            false);
		
		cardBackTexture2 = TextureRegionFactory.extractFromTexture(
	            cardTexture[2],
	            CARD_TEXTURE_WIDTH * 1,
	            CARD_TEXTURE_HEIGHT,
	            CARD_TEXTURE_WIDTH,
	            CARD_TEXTURE_HEIGHT,
	            false);
		
		// CardSpriteManager is initialised with the layer and card size before createCards
		// registers sprites with it. Its update handler is registered so the engine ticks it on
		// each update.
		CardSpriteManager.init(mLayer, cardWidth, cardHeight, cardScale);
        CardSpriteManager.createBackCardsPool(cardBackTexture, 48);
        CardSpriteManager.createBackCardsPool2(cardBackTexture2, 48);
        mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
        
        // The animator gets the stock deck. Its timer and callback handlers are registered with
        // the engine so they are ticked on each update.
        cardsAnimation = new CardsAnimation(deck);
        mEngine.registerUpdateHandler(cardsAnimation.timedTimer);
		mEngine.registerUpdateHandler(cardsAnimation.callBackHandler);
        
		// Add the area to the layer
		CardSpriteManager.addEntity(playerMelds.touchArea);
		
        // Fills deck with all 108 cards and their sprites, which is why it must come after
        // CardSpriteManager.init.
        createCards();
        
        // Setup the discard area
        discardPile = new MeldSprite(
			cardWidth,
			cardHeight,
			DISCARD_X,
			DISCARD_Y,
			DISCARD_R,
			new IMeldSelectCallBack() {
				@Override
				public void onSelect(MeldSprite meld) {
					onTouchDiscardPile();
				}
				@Override
				public void onMeldCompressed() {}
			}
		);
        // The discard pile is a horizontal meld that keeps insertion order. Its touch rectangle is
        // set to DISCARD_W by one card height, and its length is capped at DISCARD_W.
        discardPile.setType(Meld.TYPE_DISCARD);
        discardPile.setDirection(MeldSprite.DIRECTION_HORIZONTAL);
        discardPile.meld.sortBy(Deck.SORT_NONE);
        discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
        discardPile.setMaxLength(DISCARD_W);
        CardSpriteManager.addEntity(discardPile.touchArea);
        mScene.attachChild(discardPile.frame, 0);
        discardPile.showFrame(false);
        mScene.registerTouchArea(discardPile.touchArea);
        
        // Invisible card-sized rectangle over the stock that turns a press-and-release into
        // onTouchStock.
        stockTouchArea = new Rectangle(
        	STOCK_X,
			STOCK_Y,
			cardWidth,
			cardHeight
		) {
        	@Override
        	public boolean onAreaTouched (TouchEvent touchEvent, float touchX, float touchY) {
        		// While enabled, the handler runs a small press state machine. While disabled, it
        		// only clears any tint and flags left from an earlier press.
        		if(isStockTouchEnabled){
	        		try{
	        			switch(touchEvent.getAction()){
	        			// Down tints the top stock card and starts a gesture. An empty stock skips
	        			// the tint but the press is still recorded.
	        			case TouchEvent.ACTION_DOWN:
	        				if( deck.numCards > 0){
	        					CardSpriteManager.get(deck.getTop()).setColor(0.83F, 0.75F, 0.43F);
	        				}
	        				isStockTouchedDown = true;
	        				isStockSelected = true;
	        				break;
	        			// touchX and touchY are local to the rectangle, so a value between 0 and
	        			// the width or height means inside. Entering again re-tints, leaving
	        			// restores white, and a later release outside then does nothing.
	        			case TouchEvent.ACTION_MOVE:
	        				if(isStockTouchedDown){
		        				if(touchX < stockTouchArea.getWidth() && touchX > 0  && touchY < stockTouchArea.getHeight() && touchY > 0 ){	
		        					if(isStockSelected == false){
			        					if( deck.numCards > 0){
			        						CardSpriteManager.get(deck.getTop()).setColor(0.83F, 0.75F, 0.43F);
			        					}
		        						isStockSelected = true;
		        					}
		        				}else{
			        				if( isStockSelected == true){
			        					if( deck.numCards > 0){
			        						CardSpriteManager.get(deck.getTop()).setColor(1F, 1F, 1F);
			        					}
			        					isStockSelected = false;
			        				}
		        				}
		        				return true;
	        				}
	        				break;
	        			// Cancel clears the tint and both flags without drawing.
	        			case TouchEvent.ACTION_CANCEL:
	        				if( deck.numCards > 0){
								CardSpriteManager.get(deck.getTop()).setColor(1F, 1F, 1F);
							}
		    				isStockSelected = false;
		    				isStockTouchedDown = false;
		    				break;
	        			// Release draws only if the finger is still inside. The tint is cleared
	        			// first, so the card leaves the stock white.
	        			case TouchEvent.ACTION_UP:
			        		if(isStockSelected){
		        				if( deck.numCards > 0){
									CardSpriteManager.get(deck.getTop()).setColor(1F, 1F, 1F);
								}
		        				isStockSelected = false;
		        				onTouchStock();
			        		}
			        		isStockTouchedDown = false;
	        				break;
	        				
	        			}
	        		} catch (Exception e){
	        			e.printStackTrace();
	        		}
        		}else{
        			if(isStockSelected){
        				if( deck.numCards > 0){
							CardSpriteManager.get(deck.getTop()).setColor(1F, 1F, 1F);
						}
        				isStockSelected = false;
        				isStockTouchedDown = false;
        			}
        		}
        		// The touch is consumed in every branch, so areas behind the stock do not get it.
        		return true;
        	}
        };
        // Invisible but still registered as a touch area.
        stockTouchArea.setVisible(false);
        stockTouchArea.setRotationCenter(0, 0);
        mScene.attachChild(stockTouchArea);
        mScene.registerTouchArea(stockTouchArea);
        
        // deckOriginal gets a riffled copy. Deck itself is not shuffled here, so
        // configureDeckForTutorial deals the same pots and bot hands every run.
        deckOriginal.copyFrom(deck);
        deckOriginal.riffle();
		
		discardLegend = new Text(0, 0, mFont, getResources().getString(R.string.dialog_discard_pile));
        discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        discardLegend.setAlpha(0.7F);
        discardLegend.setVisible(false);
        discardLegend.setRotationCenter(0, 0);
        // Centred horizontally, and vertically on the card row of the discard pile.
        discardLegend.setPosition(
            (CAMERA_WIDTH - discardLegend.getWidth()) * 0.5f,
            DISCARD_Y + (cardHeight - discardLegend.getHeight()) * 0.5f
        );
        CardSpriteManager.addEntity(discardLegend);
        
        // Meld areas legends
        createMeldAreasLegends();
        
        // Setup highlight text font
        MeldHighlightManager.setTextFont(mFont);
        
        // keyDown uses the 75x64 region at x 210 and keyNone the 210x66 region at x 0. Both rotate
        // and scale from their top-left corner, scaled like the cards.
        final TextureRegion keyDownRegion = TextureRegionFactory.extractFromTexture(keyTexture, 210, 0, 75, 64, false);
        keyDown = new Sprite(0, 0, keyDownRegion);
        keyDown.setRotationCenter(0, 0);
        keyDown.setScaleCenter(0, 0);
        keyDown.setScale(cardScale);
        final TextureRegion keyNoneRegion = TextureRegionFactory.extractFromTexture(keyTexture, 0, 0, 210, 66, false);
        keyNone = new Sprite(0, 0 , keyNoneRegion);
        keyNone.setRotationCenter(0, 0);
        keyNone.setScaleCenter(0, 0);
        keyNone.setScale(cardScale);
        TextureRegion iconTextureRegion = TextureRegionFactory.extractFromTexture(keyTexture, 290, 0, 19, 19, false);
		// One profile per seat. Seat 0 gets the human hand and profile; seats 1-3 get AIHand
		// objects, a seventh of a card high and 65% of the screen plus two background borders
		// wide, with bot profiles.
		playersProfiles = new SparseArray<GamePlayerProfile>();
		for(int i = 0; i < MAX_PLAYERS; i++){
			// The human icon is scaled to a seventh of the card height, 16.73 / 19 ≈ 0.88 for a
			// 117-pixel card.
			Sprite icon = new Sprite(0, 0, iconTextureRegion);
			if(i == PLAYER_POS){
				// The local player
				icon.setScale((cardHeight / 7f) / icon.getWidth());
				players[i] = humanPlayerHand = new PlayerHandTutorial(
					DIST_PLAYER_ALIGN[i],
					CAMERA_WIDTH,
					CAMERA_HEIGHT,
					cardWidth,
					cardHeight,
					mEngine,
					keyDown,
					keyNone
				);
				// Only the human hand's touch shape is registered with the scene here.
				mScene.registerTouchArea(players[i].getTouchShape());
				playersProfiles.put(i, createHumanPlayerProfile());
			}else{
				// The robot's
				players[i] = new AIHand(
					DIST_PLAYER_ALIGN[i],
					cardHeight/7,
					CAMERA_WIDTH * 0.65f + AIHand.BACKGROUND_BORDER * 2,
					CAMERA_WIDTH,
					CAMERA_HEIGHT,
					cardWidth,
					cardHeight
				);
				playersProfiles.put(i, createSPBot(i));
			}
			players[i].setIcon(icon);
			players[i].setupTimeOut();
		}
		
		// The hand starts locked, with no selection and no expanding, until the meld step unlocks
		// selection.
		humanPlayerHand.setSelectedEnable(false);
		humanPlayerHand.setExpandEnabled(false);
		
		// Configure screen botones
		configureScreenButtons();
		
		// Setup the black screen to fade visuals
		setupBlackScreen();
		
		// Must follow the hand creation above, since it installs the hand's card-click callback.
		configurePlayerAreaTouch();
		
		// Show the first tutorial
		showWelcomeToTutorial();
	}
	
	/**
	 * Builds two translucent, centred labels, one in the middle of each meld area, hidden until
	 * dealCards. Later steps switch their alpha between 1 and 0.5 to spotlight one area.
	 */
	private void createMeldAreasLegends() {
		playerMeldLegend = new Text(0, 0, mFont, getResources().getString(R.string.tutorial_player_meld_area), HorizontalAlign.CENTER);
        playerMeldLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        playerMeldLegend.setAlpha(0.7F);
        playerMeldLegend.setVisible(false);
        playerMeldLegend.setRotationCenter(0, 0);
        playerMeldLegend.setPosition(
            (CAMERA_WIDTH - playerMeldLegend.getWidth()) * 0.5f,
            PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_HEIGHT * 0.5f - playerMeldLegend.getHeight() * 0.5f
        );
        CardSpriteManager.addEntity(playerMeldLegend);
        
        rivalMeldLegend = new Text(0, 0, mFont, getResources().getString(R.string.tutorial_rival_meld_area), HorizontalAlign.CENTER);
        rivalMeldLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        rivalMeldLegend.setAlpha(0.7F);
        rivalMeldLegend.setVisible(false);
        rivalMeldLegend.setRotationCenter(0, 0);
        rivalMeldLegend.setPosition(
            (CAMERA_WIDTH - rivalMeldLegend.getWidth()) * 0.5f,
            RIVAL_MELDS_AREA_Y + RIVAL_MELDS_AREA_HEIGHT * 0.5f - rivalMeldLegend.getHeight() * 0.5f
        );
        CardSpriteManager.addEntity(rivalMeldLegend);
	}

	/**
	 * Works out the portrait camera size and the card size. Example: an 800x480 display is swapped
	 * to 480x800. The card is 480 * 0.17 = 81.6 wide, below the cap of about 142 at 240 dpi, so
	 * the scale is 81.6 / 85 = 0.96 and the card is 81.6 by 117.12.
	 */
	private void setupScreenDimensions() {
		final Display display = getWindowManager().getDefaultDisplay();
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();
		
    	display.getRotation();
    	
    	if(CAMERA_WIDTH > CAMERA_HEIGHT){
    		int auxWidth = CAMERA_WIDTH;
    		CAMERA_WIDTH = CAMERA_HEIGHT;
    		CAMERA_HEIGHT = auxWidth;
    	}
		float cardRealWidth = CAMERA_WIDTH * CARD_REL_DIM;
		float dpi = getResources().getDisplayMetrics().xdpi;
		// An xdpi below 120 is replaced by densityDpi before the cap is computed.
		if(dpi < 120){
			dpi = getResources().getDisplayMetrics().densityDpi;
		}
		// 1.5 cm in inches
		float cardMaxSize = (float) (dpi * 0.5905511811023622);
		// The cap applies unless the remove-tablet-scale preference is on. For example, 1200 wide
		// at 160 dpi wants 204 pixels but is held to about 94.5.
		if(!PreferenceInterface.getRemoveScaleTablet(getApplicationContext()) && cardRealWidth > cardMaxSize){
			cardRealWidth = cardMaxSize;
		}
		// Height follows width through the same scale, which keeps the 85:122 ratio.
		float cardXScale = cardRealWidth / (CARD_TEXTURE_WIDTH);
		cardWidth = (CARD_TEXTURE_WIDTH * cardXScale);
		cardHeight = (CARD_TEXTURE_HEIGHT * cardXScale);
		cardScale = cardXScale;
		cardHalfWidth = cardWidth/2f;
		cardHalfHeight = cardHeight/2f;
	}
	
	/**
	 * Derives every table position from the camera and card size. With 480x800 and an 81.6x117.12
	 * card, DISCARD_X is 108.33 and DISCARD_W 349.94. The player meld area starts at y 410 and is
	 * 262.88 high; the rival area starts at 21.73 and is 261.15 high.
	 */
	private void updateScreenConstants(){	
		// Seats run bottom, left, top, right. Integer division halves the width, so 480 gives 240
		// - 40.8, truncated to 199.
		DIST_PLAYER_X[0] = (int)((CAMERA_WIDTH/2) - cardWidth/2);
		DIST_PLAYER_X[1] = 0;
		DIST_PLAYER_X[2] = DIST_PLAYER_X[0];
		DIST_PLAYER_X[3] = CAMERA_WIDTH + 5;
		
		DIST_PLAYER_Y[0] = CAMERA_HEIGHT;
		DIST_PLAYER_Y[1] = (int)(CAMERA_WIDTH/2 + cardWidth/2);
		DIST_PLAYER_Y[2] = 0;
		DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];
		
		DIST_PLAYER_R[0] = 0;
		DIST_PLAYER_R[1] = 90;
		DIST_PLAYER_R[2] = 180;
		DIST_PLAYER_R[3] = -90;
		
		DIST_PLAYER_ALIGN[0] = HandLayout.ALIGN_BOTTOM;
		DIST_PLAYER_ALIGN[1] = HandLayout.ALIGN_LEFT;
		DIST_PLAYER_ALIGN[2] = HandLayout.ALIGN_TOP;
		DIST_PLAYER_ALIGN[3] = HandLayout.ALIGN_RIGHT;
		
		SHUFFLE_X = (CAMERA_WIDTH/2) - cardHalfHeight;
		SHUFFLE_Y = (CAMERA_HEIGHT/2) + cardHalfWidth;
		SHUFFLE_R = -90;
		
		// A seventh of a card height plus 5 (21.73 here); the same offset is the left margin of
		// both meld areas.
		STOCK_X = (cardHeight / 7f) + 5;
		// The stock card's centre sits half a card above the screen middle: (800 - 117.12) / 2 -
		// 58.56 + 5 = 287.88.
		STOCK_Y = (CAMERA_HEIGHT - cardHeight) / 2f - cardHalfHeight + 5;
		STOCK_R = 0;
		
		// Pot X values are negative offsets. For an 81.6-wide card, POT_X[0] = -68 and POT_X[1] =
		// -65.28 - 35.52 = -100.8, with POT_Y[1] = 117.12 - 17.76 = 99.36.
		POT_X[0] = -(cardWidth / 6F * 5);
		POT_Y[0] = 0;
		POT_R[0] = 0;
		POT_X[1] = -(cardWidth / 5F * 4) - (cardHeight - cardWidth);
		POT_Y[1] = cardHeight - (cardHeight - cardWidth)/2;
		POT_R[1] = -90;
		
		// The discard row starts one card plus 5 right of the stock.
		DISCARD_X = STOCK_X + cardWidth + 5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = 0;
		DISCARD_W = CAMERA_WIDTH - DISCARD_X - STOCK_X;
		
		// The term 44 * cardScale * 0.5, 21.12 at scale 0.96, is the offset. ARROW_STOCK_X is
		// 21.73 + 40.8 - 21.12 = 41.41, and the Y values sit 42.24 and 21.12 above STOCK_Y.
		ARROW_STOCK_X = (STOCK_X + cardWidth/2) - (44F * cardScale * 0.5F); 
		ARROW_STOCK_Y = (STOCK_Y - ((44F * cardScale * 0.5F) * 2)); 
		ARROW_STOCK_Y_END = (STOCK_Y - ((44F * cardScale * 0.5F) * 2)) + (44F * cardScale * 0.5F);
		ARROW_STOCK_R = 0;
		
		ARROW_DISCARD_X = (DISCARD_X + cardWidth/2) - (44F * cardScale * 0.5F); 
		ARROW_DISCARD_Y = (STOCK_Y - ((44F * cardScale * 0.5F) * 2)); 
		ARROW_DISCARD_Y_END = (STOCK_Y - ((44F * cardScale * 0.5F) * 2)) + (44F * cardScale * 0.5F);
		ARROW_DISCARD_R = 0;
		
		PLAYER_MELDS_AREA_X = 0;
		PLAYER_MELDS_AREA_Y = STOCK_Y + cardHeight + 5;
		PLAYER_MELDS_AREA_WIDTH = CAMERA_WIDTH;
		// The player meld area runs from 5 below the stock row down to one card height plus 10
		// above the bottom edge.
		PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT - cardHeight - PLAYER_MELDS_AREA_Y - 10;
		PLAYER_MELDS_AREA_ROT = 0F;
		PLAYER_MELDS_AREA_MARGIN_X = cardHeight / 7f + 5; 
		PLAYER_MELDS_AREA_MARGIN_Y = 0F;
		PLAYER_MELDS_AREA_MARGIN_END_X = 0F; 
		PLAYER_MELDS_AREA_MARGIN_END_Y = 0F;
		
		RIVAL_MELDS_AREA_X = 0;
		RIVAL_MELDS_AREA_Y = cardHeight / 7f + 5;
		RIVAL_MELDS_AREA_WIDTH = CAMERA_WIDTH;
		// The rival area runs from the top offset down to 5 above the stock row.
		RIVAL_MELDS_AREA_HEIGHT = STOCK_Y - 5 - RIVAL_MELDS_AREA_Y;
		RIVAL_MELDS_AREA_ROT = 0F;
		RIVAL_MELDS_AREA_MARGIN_X = cardHeight / 7f + 5; 
		RIVAL_MELDS_AREA_MARGIN_Y = 0F;
		// Right margin for rival melds: a third of a card plus half the height-width difference
		// plus 5, so 27.2 + 17.76 + 5 = 49.96 at scale 0.96.
		RIVAL_MELDS_AREA_MARGIN_END_X = cardWidth/3f + (cardHeight - cardWidth) / 2f + 5; 
		RIVAL_MELDS_AREA_MARGIN_END_Y = 0F;
	}

	/**
	 * Makes two Card objects per atlas cell for the 52 regular cells. Both share one texture
	 * region but each gets its own sprite. Four jokers follow, 108 cards in all, each added to the
	 * stock and mapped to its sprite.
	 */
	private void createCards() {
		for(int id = 0; id < 52; id++){
			// 24 cards per texture, 6 per row
			final int tex = id / 24;
			// Example: id 14 is in atlas 0 at x 2 * 85 = 170 and y 2 * 122 = 244, suit
			// suitOrder[1] = 2, rank rankOrder[1] = 8, worth 5. Id 30 is in atlas 1 at x 0, y (5 -
			// 4) * 122 = 122.
			final int texX = (id % 6) * CARD_TEXTURE_WIDTH;
			// Subtracting four rows per earlier atlas restarts the row count in each atlas. Ids
			// 48-51 land in row 0 of the third atlas, left of the jokers at x 340 and 425.
			final int texY = ((id / 6) * CARD_TEXTURE_HEIGHT) - (tex * CARD_TEXTURE_HEIGHT * 4);
			final int suitC = id / 13;
			final int rankC = id % 13;
			
            final TextureRegion tur = TextureRegionFactory.extractFromTexture(
                cardTexture[tex],
                texX,
                texY,
                CARD_TEXTURE_WIDTH,
                CARD_TEXTURE_HEIGHT,
                false);
            
            // The two copies differ only in the last constructor argument, 0 or 1.
            Card oCard = new Card(
                suitOrder[suitC],
                rankOrder[rankC],
                pointsOrder[rankC],
                valueOrder[rankC],
                0);

            final String cardString = oCard.toString();
            
            // The sprite's toString returns its card's string, captured once before the sprite is
            // made.
            Sprite sCard = new Sprite(0, 0, tur){
            	@Override
    			protected void onInitDraw(GL10 pGL) {
    				super.onInitDraw(pGL);
    				GLHelper.enableDither(pGL);
    			}
            	@Override
        		public String toString() {
        			return cardString;
        		}
            };
            
            Card oCard2 =  new Card(
                    suitOrder[suitC],
                    rankOrder[rankC],
                    pointsOrder[rankC],
                    valueOrder[rankC],
                    1);
            
            final String cardString2 = oCard2.toString();

        	Sprite sCard2 = new Sprite(0, 0, tur){
            	@Override
    			protected void onInitDraw(GL10 pGL) {
    				super.onInitDraw(pGL);
    				GLHelper.enableDither(pGL);
    			}
            	@Override
        		public String toString() {
        			return cardString2;
        		}
            };
            // Each card goes onto the stock top as it is made, so the stock keeps creation order.
            deck.addTop(oCard);
            deck.addTop(oCard2);
            CardSpriteManager.add(oCard, sCard);
            CardSpriteManager.add(oCard2, sCard2);
		}
		
		// Two joker faces at x 340 and 425 of the third atlas, with suits 5 and 6. Each is made in
		// two copies, last argument 0 and 1, and their sprites name themselves Z1 and Z2 with the
		// copy number.
		final TextureRegion tur = TextureRegionFactory.extractFromTexture(
	            cardTexture[2],
				340,
	            0,
	            CARD_TEXTURE_WIDTH,
	            CARD_TEXTURE_HEIGHT,
	            false);
        
        // Jokers have JOKER_RANK, which onLoadComplete adds to MeldsOnTable.WILD_RANKS beside
        // rank 7. They score 30 points.
        Card oCard = new Card(
            5,
            Card.JOKER_RANK,
            30,
            valueOrder[0],
            0);

        Sprite sCard = new Sprite(0, 0, tur){
        	@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
        	@Override
    		public String toString() {
    			return "Z1(0)";
    		}
        };
        
        Card oCard2 =  new Card(
                5,
                Card.JOKER_RANK,
                30,
                valueOrder[0],
                1);
        
    	Sprite sCard2 = new Sprite(0, 0, tur){
        	@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
        	@Override
    		public String toString() {
    			return "Z1(1)";
    		}
        };
        deck.addTop(oCard);
        deck.addTop(oCard2);
        CardSpriteManager.add(oCard, sCard);
        CardSpriteManager.add(oCard2, sCard2);
        
        final TextureRegion tur2 = TextureRegionFactory.extractFromTexture(
	            cardTexture[2],
				425,
	            0,
	            CARD_TEXTURE_WIDTH,
	            CARD_TEXTURE_HEIGHT,
	            false);
        
        Card oCard3 = new Card(
            6,
            Card.JOKER_RANK,
            30,
            valueOrder[0],
            0);

        Sprite sCard3 = new Sprite(0, 0, tur2){
        	@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
        	@Override
    		public String toString() {
    			return "Z2(0)";
    		}
        };
        
        Card oCard4 =  new Card(
                6,
                Card.JOKER_RANK,
                30,
                valueOrder[0],
                1);
        
    	Sprite sCard4 = new Sprite(0, 0, tur2){
        	@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
        	@Override
    		public String toString() {
    			return "Z2(1)";
    		}
        };
        deck.addTop(oCard3);
        deck.addTop(oCard4);
        CardSpriteManager.add(oCard3, sCard3);
        CardSpriteManager.add(oCard4, sCard4);
    }
	
	/**
	 * Adds three 56-pixel buttons to the position manager, all disabled at the start. Of the
	 * three, only the order button is enabled later in this class, by showOrderCardsTutorial.
	 */
	private void configureScreenButtons() {
		screenButtonsPositionManager = new ButtonPositionManager(mScene, cardScale);
		// Places the manager at the top-right anchor computed in updateScreenButtonsPosition.
		updateScreenButtonsPosition();
		
		final TextureRegion fastPlayTR = TextureRegionFactory.extractFromTexture(this.buttonsTextureAtlas, 224, 0, 56, 56, false);
		ButtonSprite button = new ButtonSprite(
			fastPlayTR,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					// The callback only plays the menu sound, posted to the UI thread.
					runOnUiThread(
						new Runnable() {	
							@Override
							public void run() {
								GameSoundsManager.INSTANCE.playMenu();
							}
						}
					);
				}
			}
		);
		button.enable(false);
		screenButtonsPositionManager.addButton(button);
		
		final TextureRegion undoTR = TextureRegionFactory.extractFromTexture(this.buttonsTextureAtlas, 112, 0, 56, 56, false);
		undoButton = new ButtonSprite(
			undoTR,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					GameSoundsManager.INSTANCE.playMenu();
				}
			}
		);
		undoButton.enable(false);
		screenButtonsPositionManager.addButton(undoButton);
		
		final TextureRegion orderTR = TextureRegionFactory.extractFromTexture(this.buttonsTextureAtlas, 0, 0, 56, 56, false);
		// Toggles the hand sort. A suit-sorted hand becomes rank-sorted, and any other sort type
		// becomes suit-sorted. The button's texture window moves to x 0 or x 56 to match.
		orderCardsButton = new ButtonSprite(
			orderTR,
			new IButtonCallBack() {
				@Override
				public void onClick() {
					// Sorting brings back and enables the Continue button that
					// showOrderCardsTutorial hid, so the step only goes on after at least one
					// sort.
					if(balloonButton != null){
						balloonButton.setVisible(true);
						balloonButton.enable(true);
					}
					// Toggle between the two sort types
					if(humanPlayerHand.sortType == Deck.SORT_SUIT){
						humanPlayerHand.sortBy(Deck.SORT_RANK);
						orderCardsButton.getTextureRegion().setTexturePosition(0, 0);
					}else{
						humanPlayerHand.sortBy(Deck.SORT_SUIT);
						orderCardsButton.getTextureRegion().setTexturePosition(56, 0);
					}
					// The hand is updated before its cards are animated, as at every other hand
					// change in this class.
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand.cards, true, null);
					GameSoundsManager.INSTANCE.playMenu();
				}
			}
		);
		orderCardsButton.enable(false);
		screenButtonsPositionManager.addButton(orderCardsButton);
	}
    
    private void updateScreenButtonsPosition() {
		// Anchored 70 scaled pixels from the right and 10 from the top: 412.8 and 9.6 at 480 wide
		// and scale 0.96.
		BUTTONS_SCREEN_X = CAMERA_WIDTH - 70 * this.cardScale;
		BUTTONS_SCREEN_Y = 10 * this.cardScale;
		BUTTONS_SCREEN_R = 0;
		screenButtonsPositionManager.setPosition(
			BUTTONS_SCREEN_X,
			BUTTONS_SCREEN_Y,
			BUTTONS_SCREEN_R
		);
    }
    
    /**
     * In game mode 1 the player gets a fixed local id "0", a fixed name and a default avatar. Any
     * other mode copies id, name and avatar from the shared PlayerProfile instance.
     */
    private GamePlayerProfile createHumanPlayerProfile(){
    	GamePlayerProfile player = new GamePlayerProfile();
    	player.setBot(false);
    	if(BuracoItalianoGameManager.gameMode == 1){
    		player.setId("0");
    		player.setUsername("Eu");
    		player.setAvatar("https://static.cardgames.example/images/avatar/avatar_nophoto.png");
    	}else{
    		player.setId(PlayerProfile.INSTANCE.getId());
    		player.setUsername(PlayerProfile.INSTANCE.getUsername());
    		player.setAvatar(PlayerProfile.INSTANCE.getAvatar());
    	}
    	return player;
    }
	
	/**
	 * The bot name depends on AIManager.type 1, 2 or 3; any other type leaves the name unset. The
	 * id is the seat number as a string.
	 */
	private GamePlayerProfile createSPBot(int pos){
    	GamePlayerProfile bot = new GamePlayerProfile();
    	switch(AIManager.type){
    	case 1:
    		bot.setUsername("Robô Fácil");
    		break;
    	case 2:
    		bot.setUsername("Robô Normal");
    		break;
    	case 3:
    		bot.setUsername("Robô Difícil");
    		break;
    	}
    	bot.setId(""+pos);
    	bot.setBot(true);
    	bot.setAvatar(getRandomBotAvatar());
    	return bot;
    }
	
	private String getRandomBotAvatar(){
    	// nextInt(4) gives 0 to 3, and the default branch covers 3.
    	int rand = random.nextInt(4);
    	String url = null;
    	switch(rand){
        case 0:
        	url = "https://static.cardgames.example/images/avatar/bot1.png";
        	break;
        case 1:
        	url = "https://static.cardgames.example/images/avatar/bot2.png";
        	break;
        case 2:
        	url = "https://static.cardgames.example/images/avatar/bot3.png";
        	break;
        default:
        	url = "https://static.cardgames.example/images/avatar/bot4.png";
    	}
    	return url;
    }
    
    /**
     * Fixes the scripted deal, clears both meld areas and reveals the frames, hand backgrounds and
     * legends. It then animates every card into place. Touches stay off and canDrawFromStock stays
     * false until a later step turns them on. The stock step starts when the discard pile
     * animation ends.
     */
    public void dealCards(){
    	configureDeckForTutorial();
    	
    	playerMelds.reset();
		rivalMelds.reset();
		for(int i = 0; i < 4; i++){
			players[i].showBackground(true);
		}
		playerMelds.showFrame(true);
		rivalMelds.showFrame(true);
		discardPile.showFrame(true);
		discardLegend.setVisible(true);
		playerMeldLegend.setVisible(true);
		rivalMeldLegend.setVisible(true);
    	
		// Sprites are reset and hidden before any card is moved or animated.
		CardSpriteManager.resetLowLevel();
		try{
			CardSpriteManager.hideAll();
			
			if(potBottomBackCard != null){
				cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
			}
			
			if(potTopBackCard != null){
				cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
				// The top pot card is raised over the bottom one.
				CardSpriteManager.setTop(potTopBackCard);
			}
			
			// Seats are animated from 3 down to 0, so the human hand at seat 0 is queued last.
			for(int i = MAX_PLAYERS - 1; i >= 0; i--){
				players[i].update();
				cardsAnimation.animate(players[i], true, null);
			}
			// The pile's start and rotation are set to the discard slot before its layout is
			// updated.
			discardPile.startX = DISCARD_X;
			discardPile.startY = DISCARD_Y;
			discardPile.rotation = DISCARD_R;
			discardPile.update();
			cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);

		
			enableTouchDiscardPile(false);
			enableTouchMelds(false);
			enableTouchStock(false);
			
			canDrawFromStock = false;
			
			// Only this last animation has a callback, and it starts the stock explanation.
			cardsAnimation.animate(discardPile, false, true, new IAnimationCallBack() {
				@Override
				public void onAnimationEnd() {
					showStockTutorial();
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}

    
    /**
     * Builds the scripted deal from the unshuffled stock. One rank-8 suit-4 card starts the
     * discard pile. The human gets 11 cards: ranks 8, 9, 11 and 12 of suit 4 form the meld
     * whitelist, and rank 11 of suit 2 is the only card allowed for discard. Rank 10 of suit 4 is
     * held out and put back on top at the end, so it is the card the player draws, completing the
     * run 8 to 12.
     */
    private void configureDeckForTutorial() {
    	// Discard
    	Card pCard = deck.getOfSameRankAndSuit(8, 4);
		deck.remove(pCard);
		discardPile.add(pCard);
		
		// Player:
    	Card playerCard = deck.getOfSameRankAndSuit(10, 4);
		deck.remove(playerCard);
		
		// The second rank-8 suit-4 copy, because the first is already on the discard pile.
		pCard = deck.getOfSameRankAndSuit(8, 4);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		enabledPlayerCards.addBottom(pCard);
		
		pCard = deck.getOfSameRankAndSuit(9, 4);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		enabledPlayerCards.addBottom(pCard);
				
		pCard = deck.getOfSameRankAndSuit(11, 4);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		enabledPlayerCards.addBottom(pCard);
		
		pCard = deck.getOfSameRankAndSuit(12, 4);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		enabledPlayerCards.addBottom(pCard);
		
		pCard = deck.getOfSameRankAndSuit(14, 4);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		
		pCard = deck.getOfSameRankAndSuit(15, 4);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		
		pCard = deck.getOfSameRankAndSuit(16, 1);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		
		pCard = deck.getOfSameRankAndSuit(15, 1);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		
		pCard = deck.getOfSameRankAndSuit(18, 1);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);

		pCard = deck.getOfSameRankAndSuit(19, 1);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		
		// Enable one single discard
		pCard = deck.getOfSameRankAndSuit(11, 2);
		deck.remove(pCard);
		humanPlayerHand.add(pCard);
		enabledDiscardCard.addBottom(pCard);
		
		// Pots:
		potBottomBackCard = deck.removeTop();
    	// The pots come off the top while rank 10 of suit 4 is still out of the deck, so neither
    	// pot can take it.
    	potTopBackCard = deck.removeTop();
		
    	// Bot hands
		for(int i = 1; i < MAX_PLAYERS; i ++){
			// Each bot takes 11 cards from the bottom, 33 in all. With rank 10 put back, 61 cards
			// remain in the stock.
			players[i].add(deck.removeBottomDeck(11));
		}
		
		// Put the card back on the deck
		deck.addTop(playerCard);
	}

    /**
     * Raises only the top stock card's sprite, the card the draw step wants shown over the
     * overlay.
     */
    private void bringStockToTop() {
		CardSpriteManager.setTop(deck.getTop());
	}

	/**
	 * Gates the stock touch handler; onTouchStock also needs canDrawFromStock.
	 */
	public void enableTouchStock(boolean enable){
		isStockTouchEnabled = enable;		
	}
	
	public void enableTouchDiscardPile(boolean enable){
		discardPile.setTouchEnabled(enable);
	}
	
	/**
	 * Switches both meld areas together, player and rival.
	 */
	public void enableTouchMelds(boolean enable){
		playerMelds.setTouchEnabled(enable);
		rivalMelds.setTouchEnabled(enable);
	}
	
	/**
	 * Half-transparent black rectangle over the whole camera, created hidden and later shown to
	 * dim the table behind a balloon.
	 */
	private void setupBlackScreen() {
		blackScreen = new Rectangle(0f, 0f, CAMERA_WIDTH, CAMERA_HEIGHT);
		blackScreen.setColor(0.0F, 0.0F, 0.0F, 0.5F);
		blackScreen.setVisible(false);
		CardSpriteManager.addEntity(blackScreen);
	}
	
	private void showBlackScreen() {
		// The overlay is raised first; each step then raises the few sprites it wants to keep
		// bright after this call.
		CardSpriteManager.setTop(blackScreen);
		blackScreen.setVisible(true);
	}
	
	private void hideBlackScreen() {
		blackScreen.setVisible(false);
	}
	
	/**
	 * Every card click in the human hand goes to checkPlayerCardClicked.
	 */
	private void configurePlayerAreaTouch() {
		humanPlayerHand.setCardClickedCallBack(new IButtonCallBack() {
			@Override
			public void onClick() {
				checkPlayerCardClicked();
			}
		});
	}
	
	// Dialogs
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Only DIALOG_EXIT is handled, so other ids return null. Both buttons call removeDialog,
		// so the next back press rebuilds the dialog and plays the warning sound again.
		switch(id){
		case DIALOG_EXIT:
			GameSoundsManager.INSTANCE.playWarning();
			dialog =  DialogManager.INSTANCE.getAlertOptions(this,
					getResources().getString(R.string.tutorial_exit_header),
					getResources().getString(R.string.tutorial_exit_text),
					getResources().getString(R.string.leave),
					getResources().getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(DIALOG_EXIT);
							// Leaving starts the next activity if one was passed, then finishes.
							if(nextActivityClass != null){
								Intent i = new Intent(BuracoItalianoTutorial.this, nextActivityClass);
								startActivity(i);
							}
							finish();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(DIALOG_EXIT);
						}
					});
			break;
		}
		
		return dialog;
	}
	
	// Tutorial Steps
	
	private void onTouchMeldsTable(){
		// Acts only when the selection passes hasCards against the five-card run whitelist.
		// Otherwise the table area is made half-transparent, shown and raised as a hint.
		if(humanPlayerHand.getSelectedCards().hasCards(enabledPlayerCards)){
			removeArrows();
			enableTouchMelds(false);
			hideBlackScreen();
			hideCurrentBalloon();
			
			// The meld is built from the selection before removeSelectedCards drops those cards
			// from the hand. allowAll lifts the whitelist so the whole hand is usable again.
			playerMelds.createNewMeld(players[PLAYER_POS].getSelectedCards());
			humanPlayerHand.allowAll();
			players[PLAYER_POS].removeSelectedCards();
			players[PLAYER_POS].update();
			
			cardsAnimation.animate(players[PLAYER_POS], true, null);
			playerMelds.update();
			// When the meld area's animation ends, the tutorial moves on to explaining the
			// player's meld area.
			cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
				@Override
				public void onAnimationEnd() {
					BuracoItalianoTutorial.this.showExplainFinishMeldTutorial();
				}
			});
			enableTouchMelds(false);
			// The legend goes back to half alpha once the meld is laid.
			playerMeldLegend.setColor(1F, 1F, 1F, 0.5F);
		}else{
			playerMelds.touchArea.setColor(1F, 1F, 1F, 0.5F);
			playerMelds.touchArea.setVisible(true);
			CardSpriteManager.setTop(playerMelds.touchArea);
		}
	}
	
	/**
	 * Overlay, balloon and arrows are cleared before the move is tried, so they stay cleared even
	 * if the pile refuses it.
	 */
	private void onTouchDiscardPile(){
		removeArrows();
		hideBlackScreen();
		hideCurrentBalloon();
		
		// The pile's meld decides. If it takes the selected cards, they leave the hand and the
		// pile animates, and its end leads to the discard summary; if not, the pile's area is made
		// half-transparent and raised instead.
		if(discardPile.meld.add(humanPlayerHand.getSelectedCards())){
			
			players[PLAYER_POS].removeSelectedCards();
			players[PLAYER_POS].update();
			discardPile.update();
			
			cardsAnimation.animate(players[PLAYER_POS], false, null);
			cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
				@Override
				public void onAnimationEnd() {
					showExplainFinishDiscardTutorial();
				}
			});
			enableTouchDiscardPile(false);
			discardLegend.setColor(1F, 1F, 1F, 0.5F);
		} else {
			discardPile.touchArea.setColor(1F, 1F, 1F, 0.5F);
			discardPile.touchArea.setVisible(true);
			CardSpriteManager.setTop(discardPile.touchArea);
		}
	}
	
	/**
	 * Ignored unless the draw step set canDrawFromStock.
	 */
	private void onTouchStock(){
		// Both flags are cleared before the draw, so a second tap cannot draw again.
		if(canDrawFromStock){
			removeArrows();
			hideBlackScreen();
			hideCurrentBalloon();
			
			enableTouchStock(false);
			canDrawFromStock = false;
				
			cardsAnimation.updateStockSprites();
			// The top card joins the meld whitelist before removeTop takes it, so the same card is
			// recorded; in the scripted deal it is rank 10 of suit 4.
			enabledPlayerCards.addBottom(deck.getTop());
			players[PLAYER_POS].add(deck.removeTop());
			players[PLAYER_POS].update();
			cardsAnimation.animate(players[PLAYER_POS], true, new IAnimationCallBack() {
				@Override
				public void onAnimationEnd() {
					showExplainMeldTutorial();
				}
			});
		}
	}
	
	/**
	 * Runs on each card click. Meld mode waits for a selection covering the meld whitelist and
	 * discard mode for one covering the discard whitelist, then moves to the matching drop step.
	 * Any other selection does nothing.
	 */
	private void checkPlayerCardClicked() {
		
		switch(playerSelectMode){
		case PLAYER_SELECT_MELD:
			if(humanPlayerHand.getSelectedCards().hasCards(enabledPlayerCards)){
				removeArrows();
				showMeldTutorial();
			}
			break;
		case PLAYER_SELECT_DISCARD:
			if(humanPlayerHand.getSelectedCards().hasCards(enabledDiscardCard)){
				removeArrows();
				showDiscardTutorial();
			}
			break;
		}
	}
	
	// Reusable messages

	private void showExplainMeldTutorial(){
		// Shown once the drawn card has landed in the hand; Continue leads to the selection step.
		removeArrows();
		showBlackScreen();
		hideCurrentBalloon();
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.1F, getResources().getString(R.string.tutorial_meld_init), btnContinueTextureRegion, new IButtonCallBack() {
			@Override
			public void onClick() {
				showSelectCardsToMeldTutorial();
			}
		});
	}

	
	// Tutorial Steps
	private void showWelcomeToTutorial(){
		// First step, run at the end of onLoadComplete. Its Continue button clears the overlay and
		// balloon, then deals.
		showBlackScreen();
		
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.2F, getResources().getString(R.string.tutorial_welcome), btnContinueTextureRegion, new IButtonCallBack() {
			@Override
			public void onClick() {
				hideBlackScreen();
				hideCurrentBalloon();
				dealCards();
			}
		});
	}
	
	private void showStockTutorial(){
		// The overlay set here stays through the discard pile and pots steps, which neither show
		// nor hide it. The balloon sits a card and a half below the stock row top, and the arrow
		// points at the stock's top centre, turned 180 degrees.
		showBlackScreen();
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, STOCK_Y + cardHeight * 1.5F, getResources().getString(R.string.tutorial_stock), btnContinueTextureRegion, new IButtonCallBack() {
			@Override
			public void onClick() {
				showDiscardPileTutorial();
			}
		});
		addArrowAt(STOCK_X + cardHalfWidth, STOCK_Y, 180F);
	}
	
	private void showDiscardPileTutorial() {
		removeArrows();
		hideCurrentBalloon();
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, STOCK_Y + cardHeight * 1.5F, getResources().getString(R.string.tutorial_discard_pile), btnContinueTextureRegion, new IButtonCallBack() {
			@Override
			public void onClick() {
				showPotsTutorial();
			}
		});
		addArrowAt(DISCARD_X + cardHalfWidth, DISCARD_Y, 180F);
	} 
	private void showPotsTutorial() {
		removeArrows();
		hideCurrentBalloon();
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, STOCK_Y + cardHeight * 1.5F, getResources().getString(R.string.tutorial_pots), btnContinueTextureRegion, new IButtonCallBack() {
			@Override
			public void onClick() {
				showExplainDrawFromStockTutorial();
			}
		});
		// The arrow is placed from the top pot sprite's current position, one card height right
		// and half a card width up, turned -90 degrees.
		Sprite potSprite = CardSpriteManager.get(potTopBackCard);
		addArrowAt(potSprite.getX() + cardHeight, potSprite.getY() - cardHalfWidth, -90F);
	}
	
	private void showExplainDrawFromStockTutorial() {
		removeArrows();
		showBlackScreen();
		hideCurrentBalloon();
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.1F, getResources().getString(R.string.tutorial_draw_init), btnContinueTextureRegion, new IButtonCallBack() {
			@Override
			public void onClick() {
				showDrawFromStockTutorial();
			}
		});
	}
	
	/**
	 * No button here: this step ends only through onTouchStock. The stock card is raised after the
	 * overlay, and both stock flags are set.
	 */
	private void showDrawFromStockTutorial(){
		removeArrows();
		showBlackScreen();
		hideCurrentBalloon();
		bringStockToTop();
		enableTouchStock(true);
		canDrawFromStock = true;
		createBalloon(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.1F, getResources().getString(R.string.tutorial_draw_action));
		addArrowAt(STOCK_X + cardWidth, STOCK_Y + cardHeight, -45F);
	}
	
	private void showSelectCardsToMeldTutorial(){
		removeArrows();
		hideCurrentBalloon();
		playerSelectMode = PLAYER_SELECT_MELD;
		showBlackScreen();
		// After the overlay, each hand card is raised in turn. Then selection is enabled but
		// limited to the meld whitelist.
		Deck vCards = humanPlayerHand.getCards();
		vCards.startLoop();
		while(vCards.next()){
			CardSpriteManager.setTop(vCards.card);
		}
		humanPlayerHand.setSelectedEnable(true);
		humanPlayerHand.allowCards(enabledPlayerCards);
		createBalloon(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.2F, getResources().getString(R.string.tutorial_meld_select));
		addArrowAt(CAMERA_WIDTH * 0.5F, CAMERA_HEIGHT - cardHeight, 180F);
	}
	
	/**
	 * Reached once the selection covers the whitelist. Selecting is frozen so the selection stays
	 * fixed, the player's meld area and legend are brightened and raised, and meld touches are
	 * enabled; onTouchMeldsTable continues from there.
	 */
	private void showMeldTutorial(){
		removeArrows();
		hideCurrentBalloon();
		playerMelds.touchArea.setColor(1F, 1F, 1F, 0.5F);
		playerMelds.touchArea.setVisible(true);
		CardSpriteManager.setTop(playerMelds.touchArea);
		playerMeldLegend.setColor(1F, 1F, 1F, 1F);
		CardSpriteManager.setTop(playerMeldLegend);
		hideCurrentBalloon();
		
		humanPlayerHand.setSelectedEnable(false);
		enableTouchMelds(true);
		createBalloon(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.1F, getResources().getString(R.string.tutorial_meld_action));
		addArrowAt(PLAYER_MELDS_AREA_X + (PLAYER_MELDS_AREA_WIDTH * 0.5F), PLAYER_MELDS_AREA_Y + (PLAYER_MELDS_AREA_HEIGHT * 0.4F), -140F);
	}
	
	/**
	 * The arrow goes to the same spot in the player meld area that showMeldTutorial used.
	 */
	private void showExplainFinishMeldTutorial() {
		removeArrows();
		showBlackScreen();
		hideCurrentBalloon();
		playerMeldLegend.setColor(1F, 1F, 1F, 1F);
		CardSpriteManager.setTop(playerMeldLegend);
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.1F, getResources().getString(R.string.tutorial_player_area), btnContinueTextureRegion, new IButtonCallBack() {
			@Override
			public void onClick() {
				playerMeldLegend.setColor(1F, 1F, 1F, 0.5F);
				showExplainRivalMeldAreaTutorial();
			}
		});
		addArrowAt(PLAYER_MELDS_AREA_X + (PLAYER_MELDS_AREA_WIDTH * 0.5F), PLAYER_MELDS_AREA_Y + (PLAYER_MELDS_AREA_HEIGHT * 0.4F), -140F);
	}
	
	private void showExplainRivalMeldAreaTutorial() {
		removeArrows();
		hideCurrentBalloon();
		rivalMeldLegend.setColor(1F, 1F, 1F, 1F);
		CardSpriteManager.setTop(rivalMeldLegend);
		// This balloon sits one card height below the stock row top, so the rival area above it
		// stays visible.
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, STOCK_Y + cardHeight, getResources().getString(R.string.tutorial_rival_area), btnContinueTextureRegion, new IButtonCallBack() {
			@Override
			public void onClick() {
				rivalMeldLegend.setColor(1F, 1F, 1F, 0.5F);
				showExplainDiscardTutorial();
			}
		});
		addArrowAt(RIVAL_MELDS_AREA_X + (RIVAL_MELDS_AREA_WIDTH * 0.5F), RIVAL_MELDS_AREA_Y + (RIVAL_MELDS_AREA_HEIGHT * 0.4F), -140F);
	}
	
	private void showExplainDiscardTutorial() {
		removeArrows();
		hideCurrentBalloon();
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.1F, getResources().getString(R.string.tutorial_discard_init), btnContinueTextureRegion, new IButtonCallBack() {
			@Override
			public void onClick() {
				showSelectCardToDiscardTutorial();
			}
		});
	}
	
	private void showSelectCardToDiscardTutorial() {
		removeArrows();
		hideCurrentBalloon();
		// Switches the click handler to the discard whitelist before selection is enabled again.
		playerSelectMode = PLAYER_SELECT_DISCARD;
		showBlackScreen();
		Deck vCards = humanPlayerHand.getCards();
		vCards.startLoop();
		while(vCards.next()){
			CardSpriteManager.setTop(vCards.card);
		}
		humanPlayerHand.setSelectedEnable(true);
		humanPlayerHand.allowCards(enabledDiscardCard);
		createBalloon(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.1F, getResources().getString(R.string.tutorial_discard_select));
		// Arrow at the top centre of the sprite of the only card that may be discarded.
		Sprite cardSprite = CardSpriteManager.get(enabledDiscardCard.getTop());
		addArrowAt(cardSprite.getX() + cardHalfWidth, cardSprite.getY(), 180F);
	}
	
	private void showDiscardTutorial() {
		removeArrows();
		hideCurrentBalloon();
		discardPile.touchArea.setColor(1F, 1F, 1F, 0.5F);
		discardPile.touchArea.setVisible(true);
		CardSpriteManager.setTop(discardPile.touchArea);
		discardLegend.setColor(1F, 1F, 1F, 1F);
		CardSpriteManager.setTop(discardLegend);
		
		humanPlayerHand.setSelectedEnable(false);
		enableTouchDiscardPile(true);
		createBalloon(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.1F, getResources().getString(R.string.tutorial_discard_action));
		// Arrow in the middle of the discard row, with rotation 0.
		addArrowAt(CAMERA_WIDTH * 0.5F, DISCARD_Y + cardHalfHeight, 0F);
	}
	
	private void showExplainFinishDiscardTutorial() {	
		removeArrows();
		showBlackScreen();
		hideCurrentBalloon();
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.1F, getResources().getString(R.string.tutorial_discard_finish), btnContinueTextureRegion, new IButtonCallBack() {	
			@Override
			public void onClick() {
				showOrderCardsTutorial();
			}
		});
	}

	/**
	 * Sets up the sorting step. The balloon's Continue button is hidden and disabled right after
	 * it is created, and pressing the order button brings it back. All cards are allowed and
	 * raised above the overlay, and the order button is enabled.
	 */
	private void showOrderCardsTutorial() {
		removeArrows();
		showBlackScreen();
		hideCurrentBalloon();
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, STOCK_Y, getResources().getString(R.string.tutorial_order), btnContinueTextureRegion, new IButtonCallBack() {	
			@Override
			public void onClick() {
				// The order button goes back to disabled before the final step.
				orderCardsButton.enable(false);
				showEndOfTutorial();
			}
		});
		
		// This relies on createBalloonWithButton having just set balloonButton.
		balloonButton.setVisible(false);
		balloonButton.enable(false);
		// Allow all cards
		humanPlayerHand.allowAll();
		Deck vCards = humanPlayerHand.getCards();
		vCards.startLoop();
		while(vCards.next()){
			CardSpriteManager.setTop(vCards.card);
		}
		addArrowAt(orderCardsButton.getX(), orderCardsButton.getY() + orderCardsButton.getHeightScaled() * 0.5F, 90F);
		orderCardsButton.enable(true);
	}

	private void showEndOfTutorial() {
		removeArrows();
		hideCurrentBalloon();
		showBlackScreen();
		// Uses the Play Now texture. Clicking leaves the same way as the exit dialog's leave
		// button.
		createBalloonWithButton(CAMERA_WIDTH * 0.1F, CAMERA_HEIGHT * 0.2F, getResources().getString(R.string.tutorial_finished), btnPlayNowTextureRegion, new IButtonCallBack() {	
			@Override
			public void onClick() {
				if(nextActivityClass != null){
					Intent i = new Intent(BuracoItalianoTutorial.this, nextActivityClass);
					startActivity(i);
				}
				finish();
			}
		});
	}
	
	/**
	 * Create a balloon without button
	 * @param areaX
	 * @param areaY
	 * @param text
	 */
	private void createBalloon(float areaX, float areaY, String text) {
		// Builds a text-only balloon at (areaX, areaY), 80% of the camera wide. It replaces any
		// balloon still attached but leaves balloonButton as it is.
		if(currentBalloon != null){
			mScene.detachChild(currentBalloon);
		}
        
        Text tutorialMessage = new Text(0, 0, mBalloonFont, text, HorizontalAlign.CENTER);
        float balloonWidth = CAMERA_WIDTH * 0.8F; 
        float balloonHeight = tutorialMessage.getHeight() * 1.3F; 
        // Height is 1.3 text heights but at least the minimum share of the screen: 90-pixel text
        // gives 117, raised to 160 on an 800-high screen.
        if(balloonHeight < CAMERA_HEIGHT * BALLOON_MINIMUM_HEIGHT_PERC){
        	balloonHeight = CAMERA_HEIGHT * BALLOON_MINIMUM_HEIGHT_PERC;
        }
        // Wider text is scaled down by the share it overruns the balloon, plus 0.05: 480-pixel
        // text in a 384 balloon gets 1 - 96/384 + 0.05 = 0.8.
        if(tutorialMessage.getWidth() > balloonWidth){
        	tutorialMessage.setScale(1F - (tutorialMessage.getWidth() - balloonWidth) / balloonWidth + 0.05F);
        }
        Sprite balloonBkg = new Sprite(0, 0, balloonWidth, balloonHeight, balloonBkgTextureRegion);
        // The text is a child of the balloon entity, so this position is relative to the balloon's
        // corner.
        tutorialMessage.setPosition(
        		(balloonWidth - tutorialMessage.getWidth()) * 0.5F,
        		(balloonHeight - tutorialMessage.getHeight()) * 0.5F
        );
        currentBalloon = new Entity(areaX, areaY);
        currentBalloon.attachChild(balloonBkg);
        currentBalloon.attachChild(tutorialMessage);
        mScene.attachChild(currentBalloon);
	}
	
	private void createBalloonWithButton(float areaX, float areaY, String text, TextureRegion buttonTexture, IButtonCallBack onClick) {
		if(currentBalloon != null){
			mScene.detachChild(currentBalloon);
		}
        
        Text tutorialMessage = new Text(0, 0, mBalloonFont, text, HorizontalAlign.CENTER);
        // The previous button is unregistered and detached before a new one replaces it.
        if(balloonButton != null){
        	mScene.unregisterTouchArea(balloonButton);
        	mScene.detachChild(balloonButton);
        }
        balloonButton = new ButtonSprite(buttonTexture, onClick);
        balloonButton.setRotationCenter(0F, 0F);
        balloonButton.setScaleCenter(0F, 0F);
        // Scaled from its top-left corner, so getWidthScaled and getHeightScaled place it
        // directly; at card scale 0.96 the 78-pixel button is about 67 high.
        balloonButton.setScale(cardScale * 0.9F);
        float balloonWidth = CAMERA_WIDTH * 0.8F; 
        // Room for the text plus one and a half button heights: 90-pixel text gives 117 + 101 =
        // 218.
        float balloonHeight = tutorialMessage.getHeight() * 1.3F + balloonButton.getHeightScaled() * 1.5F; 
        if(balloonHeight < CAMERA_HEIGHT * BALLOON_MINIMUM_HEIGHT_PERC){
        	balloonHeight = CAMERA_HEIGHT * BALLOON_MINIMUM_HEIGHT_PERC;
        }
        if(tutorialMessage.getWidth() > balloonWidth){
        	tutorialMessage.setScale(1F - (tutorialMessage.getWidth() - balloonWidth) / balloonWidth + 0.05F);
        }
        // The button is attached to the scene, not to the balloon, so areaX and areaY are added
        // here. It is centred, and its bottom sits 0.3 button heights above the balloon's bottom.
        balloonButton.setPosition(
        		areaX + (balloonWidth - balloonButton.getWidthScaled()) * 0.5F,
				areaY + balloonHeight - balloonButton.getHeightScaled() * 1.3F
		);
        // The text is centred in the space above the button band.
        tutorialMessage.setPosition(
    		(balloonWidth - tutorialMessage.getWidth()) * 0.5F,
    		(balloonHeight - balloonButton.getHeightScaled() * 1.3F - tutorialMessage.getHeight()) * 0.5F
        );
        
        Sprite balloonBkg = new Sprite(0, 0, balloonWidth, balloonHeight, balloonBkgTextureRegion);
        mScene.registerTouchArea(balloonButton);
        currentBalloon = new Entity(areaX, areaY);
        currentBalloon.attachChild(balloonBkg);
        currentBalloon.attachChild(tutorialMessage);
        mScene.attachChild(currentBalloon);
        // Attached after the balloon so it draws over it; registering it above makes it clickable.
        mScene.attachChild(balloonButton);
	}
	
	/**
	 * Clears both the balloon and its button and nulls them. Code that checks balloonButton for
	 * null depends on this.
	 */
	private void hideCurrentBalloon() {
		if(currentBalloon != null){
			mScene.detachChild(currentBalloon);
			currentBalloon = null;
		}
		if(balloonButton != null){
			mScene.unregisterTouchArea(balloonButton);
			mScene.detachChild(balloonButton);
			balloonButton = null;
		}
	}
	
	private void removeArrows(){
		for(BigArrowSprite arrow: arrowsOnScreen){
			mScene.detachChild(arrow);
		}
		arrowsOnScreen.clear();
	}
	
	private void addArrowAt(float x, float y, float rotation) {
		// Each arrow is scaled like the cards and tracked so removeArrows can detach it.
		BigArrowSprite arrow = new BigArrowSprite(x, y, rotation, bigArrowTextureRegion);  
		arrow.setScale(cardScale);
		arrowsOnScreen.add(arrow);
		mScene.attachChild(arrow);
	}
	
}
