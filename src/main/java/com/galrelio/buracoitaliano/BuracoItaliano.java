/*
 * Builds and runs a Buraco table on an AndEngine scene. onLoadEngine derives card size and area
 * positions from the screen, onLoadResources loads the textures, onLoadScene makes the scene, and
 * onLoadComplete creates sprites, hands, meld areas and buttons before resuming, dealing or
 * joining a round. All round state lives in game. Each move changes it, and render then redraws
 * the whole table from it. Robot moves run one step per delay through the aiWait countdown. In a
 * match, states are rotated to server seats before sending and back to local seats on receipt, so
 * local seat 0 is always this user.
 */
package com.galrelio.buracoitaliano;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.Display;
import android.view.ViewGroup;

import com.galrelio.activity.subscription.ActivitySubscriptionInterstitialVictory;
import com.galrelio.activity.subscription.model.SubscriptionAdvertisementType;
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.buracoitaliano.ai.AIManager;
import com.galrelio.buracoitaliano.options.menu.IOptionsMenuClickHandler;
import com.galrelio.buracoitaliano.options.menu.OptionsMenuView;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.buracoitaliano.tutorial.PlayerHandTutorial;
import com.galrelio.buracoitaliano.util.EndRoundModel;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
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
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.commands.model.MatchData;
import com.galrelio.multiplayer.commands.model.VoteData;
import com.galrelio.multiplayer.login.Lobby;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.ranking.WebRankingActivity;
import com.galrelio.vip.VIPManager;
import com.lormeren.buracoitaliano.model.BuracoItalianoType;
import com.lormeren.buracoitaliano.model.GameStateJson;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.ui.button.IButtonCallBack;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import java.util.HashMap;
import java.util.Random;

import sfs2x.client.core.BaseEvent;

/**
 * The game table of a single-player round: the tutorial's portrait table, the user at seat 0 and
 * AIManager's robots at the other seats, played by BuracoItalianoGameManager's rules. The end of
 * the round opens EndRoundActivity, which calls back into it. In gameMode 2 it plays a match of the
 * game server, each move sent to the other players through it.
 */
public class BuracoItaliano extends BaseGameActivity implements IOptionsMenuClickHandler {

	/**
	 * Request codes matched in onActivityResult: the end-of-round screen, the leave dialog and the
	 * ranking subscription screen.
	 */
	static final int REQUEST_END_ROUND = 1;
	static final int REQUEST_LEAVE = 2;
	static final int REQUEST_RANKING_SUBSCRIPTION = 2017;

	/**
	 * Size in pixels of one face or back in the atlases; every atlas offset below is a multiple of
	 * these two values.
	 */
	private static final int CARD_TEXTURE_WIDTH = 85;
	private static final int CARD_TEXTURE_HEIGHT = 122;
	/**
	 * Indexed by local seat: seat 0, the user, at the bottom, then left, top and right. With two
	 * players only seats 0 and 2 are used, so the rival sits at the top.
	 */
	private static final int[] ALIGN = {HandLayout.ALIGN_BOTTOM, HandLayout.ALIGN_LEFT, HandLayout.ALIGN_TOP, HandLayout.ALIGN_RIGHT};
	private static final String AVATAR_URL = "https://static.cardgames.example/images/avatar/";
	private static final String[] BOT_NAMES = {"Robô Fácil", "Robô Normal", "Robô Difícil"};
	/** The felt of tables 1..4, as the options menu's table buttons show them. */
	private static final String[] TABLES = {"green", "blue", "red", "brown"};
	/** The table each stored background slot 1..4 stands for. */
	private static final int[] SLOT_TABLES = {1, 3, 4, 2};

	/**
	 * Static and recomputed by every onLoadEngine from the screen size and card scale.
	 */
	static float STOCK_X, STOCK_Y, DISCARD_X, DISCARD_Y, DISCARD_W;
	static float PLAYER_MELDS_Y, PLAYER_MELDS_HEIGHT, RIVAL_MELDS_Y, RIVAL_MELDS_HEIGHT;
	/**
	 * Two pot places. POT_Y[0] is never assigned and stays 0, and the second place is turned by
	 * -90 degrees.
	 */
	private static final float[] POT_X = new float[2], POT_Y = new float[2], POT_R = {0, -90};

	/**
	 * width is always the shorter screen side and height the longer one, whatever the orientation
	 * at load time.
	 */
	private int width, height;
	private float cardWidth, cardHeight, cardScale;
	private BitmapTextureAtlas[] cardTexture = new BitmapTextureAtlas[3];
	private BitmapTextureAtlas keyTexture, buttonsTexture, backsTexture;
	private TextureRegion backgroundRegion;
	private final TextureRegion[] backRegions = new TextureRegion[2];
	private final RepeatingSpriteBackground[] tables = new RepeatingSpriteBackground[4];
	private Font font;
	private Scene scene;
	private CardsAnimation cardsAnimation;
	private final Deck stockView = new Deck();
	MeldsOnTable playerMelds, rivalMelds;
	MeldSprite discardPile;
	PlayerHandTutorial humanHand;
	/**
	 * Indexed by local seat. Seats a two-player game does not use stay null, and render skips
	 * them.
	 */
	private final IPlayerHand[] players = new IPlayerHand[4];
	private final Sprite[] potIcons = new Sprite[4];
	private ButtonSprite undoButton;
	private ButtonSprite sortButton;
	ButtonSprite optionsButton;
	OptionsMenuView optionsMenu;
	/**
	 * Keyed by local seat. startMatch overwrites the entries that onLoadComplete built for seats
	 * held by real players.
	 */
	private final SparseArray<GamePlayerProfile> profiles = new SparseArray<GamePlayerProfile>();

	BuracoItalianoGameManager game;
	/**
	 * A copy of game taken right after the user's draw; null when there is nothing to undo.
	 */
	private BuracoItalianoGameManager undo;
	private int numPlayers;
	/**
	 * Robot turn phase: false before the meld step, and true between the meld and the discard.
	 */
	private boolean aiMelded;
	private boolean fast;
	/**
	 * Seconds left before the next aiStep. A negative value means no step is scheduled.
	 */
	private float aiWait = -1;
	private final GameStateJson json = new GameStateJson();
	/** A multiplayer match (gameMode 2): this player's seat on the server's table, its players and its round. */
	private MatchData match;

	@Override
	public Engine onLoadEngine() {
		final Display display = getWindowManager().getDefaultDisplay();
		// Both 1080 x 1920 and 1920 x 1080 give width 1080 and height 1920.
		width = Math.min(display.getWidth(), display.getHeight());
		height = Math.max(display.getWidth(), display.getHeight());
		// The tutorial's card size: 17% of the width, at most 1.5 cm unless the preference lifts it
		float cardRealWidth = width * 0.17f;
		// An xdpi below 120 is replaced by densityDpi before the physical-size cap is worked out.
		float dpi = getResources().getDisplayMetrics().xdpi;
		if (dpi < 120) {
			dpi = getResources().getDisplayMetrics().densityDpi;
		}
		if (!PreferenceInterface.getRemoveScaleTablet(getApplicationContext())) {
			cardRealWidth = Math.min(cardRealWidth, dpi * 0.5905511811023622f);
		}
		// On a 1080-wide screen with the cap not reached, the real width is 183.6, the scale 183.6
		// / 85 = 2.16, and the card 183.6 x 263.52.
		cardScale = cardRealWidth / CARD_TEXTURE_WIDTH;
		cardWidth = CARD_TEXTURE_WIDTH * cardScale;
		cardHeight = CARD_TEXTURE_HEIGHT * cardScale;
		// With that card, STOCK_X = 263.52 / 7 + 5 ≈ 42.6 and STOCK_Y = (1920 - 263.52) / 2 -
		// 131.76 + 5 ≈ 701.5, half a card above the vertically centred position.
		STOCK_X = cardHeight / 7f + 5;
		STOCK_Y = (height - cardHeight) / 2f - cardHeight / 2f + 5;
		DISCARD_X = STOCK_X + cardWidth + 5;
		DISCARD_Y = STOCK_Y;
		// The discard strip runs from beside the stock to the right edge, less a margin equal to
		// the stock's left margin: 1080 - 231.2 - 42.6 ≈ 806.
		DISCARD_W = width - DISCARD_X - STOCK_X;
		// Pot places are negative x values, so a pot card starts left of x = 0. With a card width
		// of 183.6 the first place is at -153.
		POT_X[0] = -(cardWidth / 6f * 5);
		POT_X[1] = -(cardWidth / 5f * 4) - (cardHeight - cardWidth);
		POT_Y[1] = cardHeight - (cardHeight - cardWidth) / 2;
		// Player melds run from 5 px below the stock to one card height plus 10 px above the
		// bottom, where the hand goes: 970 to about 1646.5 in the example.
		PLAYER_MELDS_Y = STOCK_Y + cardHeight + 5;
		PLAYER_MELDS_HEIGHT = height - cardHeight - PLAYER_MELDS_Y - 10;
		// The rival area's top margin equals STOCK_X, and the area ends 5 px above the stock.
		RIVAL_MELDS_Y = cardHeight / 7f + 5;
		RIVAL_MELDS_HEIGHT = STOCK_Y - 5 - RIVAL_MELDS_Y;
		EngineOptions options = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), new Camera(0, 0, width, height));
		// Touch events are then handled on the engine's update thread, the same thread as the
		// aiWait handler, so touch callbacks and robot steps never interleave.
		options.getTouchOptions().setRunOnUpdateThread(true);
		return new Engine(options);
	}

	@Override
	public void onLoadResources() {
		// Three 512 x 512 atlases each hold 24 faces in 4 rows of 6 (6 x 85 = 510, 4 x 122 = 488);
		// the third also holds the jokers. cardRegion depends on this layout.
		for (int i = 0; i < 3; i++) {
			cardTexture[i] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[i], this, "gfx/deck_complete_" + (i + 1) + ".png", 0, 0);
		}
		mEngine.getTextureManager().loadTextures(cardTexture);
		BitmapTextureAtlas backgroundTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTexture, this, "gfx/Gradiante_Mesa.png", 0, 0);
		backgroundRegion = TextureRegionFactory.extractFromTexture(backgroundTexture, 2, 2, 480, 800, false);
		mEngine.getTextureManager().loadTexture(backgroundTexture);
		keyTexture = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTexture, this, "gfx/pot_card_icon.png", 290, 0);
		mEngine.getTextureManager().loadTexture(keyTexture);
		buttonsTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonsTexture, this, "gfx/actionbuttonssmall.png", 0, 0);
		mEngine.getTextureManager().loadTexture(buttonsTexture);
		backsTexture = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(backsTexture, this, "gfx/card_backs.png", 0, 0);
		mEngine.getTextureManager().loadTexture(backsTexture);
		// One felt for each TABLES entry, in the same order. onChangeTable indexes them with table
		// - 1.
		for (int i = 0; i < tables.length; i++) {
			tables[i] = new RepeatingSpriteBackground(width, height, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_" + TABLES[i] + "_felt.jpg"));
		}
		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The font height follows the card scale: 28 x 2.16 ≈ 60 px in the example.
		font = FontFactory.create(fontTexture, Typeface.DEFAULT_BOLD, (int) (cardScale * 28), true, Color.WHITE);
		mEngine.getTextureManager().loadTexture(fontTexture);
		mEngine.getFontManager().loadFont(font);
	}

	@Override
	public Scene onLoadScene() {
		scene = new Scene();
		scene.setTouchAreaBindingEnabled(true);
		scene.setOnAreaTouchTraversalFrontToBack();
		return scene;
	}

	@Override
	public void onLoadComplete() {
		// With no match yet, this asks the server and stops. matchCallBack calls this method again
		// once match is set, so everything below runs only when the seats are known.
		if (BuracoItalianoGameManager.gameMode == 2 && match == null) {
			enterMatch();
			return;
		}
		SavedGame saved = savedGame();
		// A saved game keeps its own player count and level; only a fresh game reads them from the
		// preferences.
		numPlayers = saved != null ? saved.prefNumPlayers : PreferenceRules.getNumPlayers(this);
		if (match != null) {
			numPlayers = match.getNumPlayers();
		}
		// AIManager.type must be 1..3, because BOT_NAMES is indexed with type - 1.
		AIManager.type = saved != null ? saved.level : Integer.parseInt(PreferenceRules.getDifficult(this));
		applySpeed();
		applyOrientation();
		// A stored slot of 2 maps to table 3 and so to tables[2]. The slot must be 1..4.
		onChangeTable(SLOT_TABLES[PreferenceInterface.getBkg(this) - 1]);
		// The gradient sprite becomes scene child 0 and the card layer child 1. createTable later
		// inserts the meld frames at index 1, between them.
		Sprite background = new Sprite(0, 0, backgroundRegion);
		background.setWidth(width);
		background.setHeight(height);
		scene.attachChild(background);
		Entity layer = new Entity();
		scene.attachChild(layer);
		CardSpriteManager.init(layer, cardWidth, cardHeight, cardScale);
		// Both back regions must exist before onChangeDeck, which only moves their texture
		// positions and would fail on null.
		for (int i = 0; i < 2; i++) {
			backRegions[i] = TextureRegionFactory.extractFromTexture(backsTexture, 0, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		}
		onChangeDeck(PreferenceInterface.getDeck(this));
		CardSpriteManager.createBackCardsPool(backRegions[0], 48);
		CardSpriteManager.createBackCardsPool2(backRegions[1], 48);
		mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
		cardsAnimation = new CardsAnimation(stockView);
		mEngine.registerUpdateHandler(cardsAnimation.timedTimer);
		mEngine.registerUpdateHandler(cardsAnimation.callBackHandler);
		MeldHighlightManager.setTextFont(font);
		BuracoItalianoGameManager.setRules();
		Deck pack = BuracoItalianoGameManager.newPack();
		// Card sprites are added only here, one for each card of a fresh pack; newRound adds none.
		for (int i = 0; i < pack.numCards; i++) {
			Card card = pack.get(i);
			CardSpriteManager.add(card, new Sprite(0, 0, cardRegion(card)));
		}
		createTable();
		Random random = new Random();
		// A step of 4 / numPlayers visits seats 0 and 2 for two players, and 0 to 3 for four.
		for (int seat = 0; seat < 4; seat += 4 / numPlayers) {
			// One 19 x 19 pot icon per seat. render shows it when that seat's side has taken its
			// pot.
			Sprite icon = new Sprite(0, 0, TextureRegionFactory.extractFromTexture(keyTexture, 290, 0, 19, 19, false));
			if (seat == 0) {
				// Only the user's icon is scaled, to a seventh of the card height.
				icon.setScale(cardHeight / 7f / icon.getWidth());
				players[seat] = humanHand = new PlayerHandTutorial(ALIGN[seat], width, height, cardWidth, cardHeight, mEngine, null, null);
				scene.registerTouchArea(humanHand.getTouchShape());
				profiles.put(seat, new GamePlayerProfile("0", "Eu", AVATAR_URL + "avatar_nophoto.png", false));
			} else {
				// The bot's name comes from the difficulty, and its avatar is picked at random
				// from four.
				profiles.put(seat, new GamePlayerProfile(String.valueOf(seat), BOT_NAMES[AIManager.type - 1], AVATAR_URL + "bot" + (random.nextInt(4) + 1) + ".png", true));
				players[seat] = new AIHand(ALIGN[seat], cardHeight / 7, width * 0.65f + AIHand.BACKGROUND_BORDER * 2, width, height, cardWidth, cardHeight);
			}
			players[seat].setIcon(icon);
			potIcons[seat] = icon;
		}
		createButtons();
		createOptionsMenu();
		// aiStep runs on the first frame that takes a non-negative aiWait below zero. A value of
		// exactly 0 waits one more frame.
		mEngine.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(float secondsElapsed) {
				if (aiWait >= 0 && (aiWait -= secondsElapsed) < 0) {
					aiStep();
				}
			}

			@Override
			public void reset() {
			}
		});
		// A saved game resumes. Otherwise a single-player game deals and a match goes to
		// startMatch.
		if (saved != null) {
			continueRound(saved.game);
		} else if (match == null) {
			newRound();
		} else {
			startMatch();
		}
	}

	/** The atlas place of a face: 24 faces an atlas in rows of 6, jokers beside the backs. */
	private TextureRegion cardRegion(Card card) {
		// Jokers sit in the third atlas's top row after its four faces: x 340 for suit 5,
		// otherwise 425.
		if (card.isJoker()) {
			return TextureRegionFactory.extractFromTexture(cardTexture[2], card.suit == 5 ? 340 : 425, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		}
		// The suit row order follows the digits of "4213". Suit 2, value 5 gives id 1 x 13 + 4 =
		// 17: atlas 0, x = 5 x 85 = 425, y = 2 x 122 = 244. Suit 3, value 13 gives id 51: atlas 2,
		// x = 255, y = 8 x 122 - 2 x 488 = 0.
		int id = "4213".indexOf('0' + card.suit) * 13 + card.value - 1;
		return TextureRegionFactory.extractFromTexture(cardTexture[id / 24], (id % 6) * CARD_TEXTURE_WIDTH,
				(id / 6) * CARD_TEXTURE_HEIGHT - (id / 24) * CARD_TEXTURE_HEIGHT * 4, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
	}

	private void createTable() {
		float margin = cardHeight / 7f + 5;
		playerMelds = new MeldsOnTable(0, PLAYER_MELDS_Y, 0, width, PLAYER_MELDS_HEIGHT, margin, 0, 0, 0, cardWidth, cardHeight);
		// Tapping empty meld area starts a new meld from the selected cards. Tapping a meld adds
		// the cards to it by its index in playerMelds, which render rebuilds in the order of
		// game.sides[0].melds, so the index matches the game's.
		playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack() {
			@Override
			public void onSelect() {
				userPlayed(game.meld(humanHand.getSelectedCards()));
			}
		}, new IMeldSelectCallBack() {
			@Override
			public void onSelect(MeldSprite meld) {
				userPlayed(game.addToMeld(playerMelds.getMelds().indexOf(meld), humanHand.getSelectedCards()));
			}

			@Override
			public void onMeldCompressed() {
			}
		});
		playerMelds.enableTouchMelds();
		playerMelds.enableTouchTable();
		// The rival area gets no touch callbacks and no touch area, so it only displays cards.
		rivalMelds = new MeldsOnTable(0, RIVAL_MELDS_Y, 0, width, RIVAL_MELDS_HEIGHT, margin, 0, cardWidth / 3f + (cardHeight - cardWidth) / 2f + 5, 0, cardWidth, cardHeight);
		for (MeldsOnTable melds : new MeldsOnTable[] {playerMelds, rivalMelds}) {
			melds.createFrame(0.99f);
			scene.attachChild(melds.frame, 1); // over the table background, under the cards
		}
		scene.registerTouchArea(playerMelds.touchArea);
		discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y, 0, new IMeldSelectCallBack() {
			@Override
			public void onSelect(MeldSprite meld) {
				onTouchDiscardPile();
			}

			@Override
			public void onMeldCompressed() {
			}
		});
		discardPile.setType(Meld.TYPE_DISCARD);
		discardPile.setDirection(MeldSprite.DIRECTION_HORIZONTAL);
		// The whole strip to the right of the stock answers taps however few cards are on the
		// pile, and setMaxLength keeps the pile inside that strip.
		discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
		discardPile.setMaxLength(DISCARD_W);
		scene.attachChild(discardPile.frame, 1);
		scene.registerTouchArea(discardPile.touchArea);
		Rectangle stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, cardWidth, cardHeight) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				// Only a finger lift on the user's turn draws, and only when drawStock accepts it.
				// The touch is consumed in every case.
				if (touchEvent.getAction() == TouchEvent.ACTION_UP && userTurn() && game.drawStock()) {
					userDrew();
				}
				return true;
			}
		};
		stockTouchArea.setVisible(false);
		scene.attachChild(stockTouchArea);
		scene.registerTouchArea(stockTouchArea);
	}

	private void createButtons() {
		ButtonPositionManager buttons = new ButtonPositionManager(scene, cardScale);
		// The first button goes near the top-right corner, 70 x scale from the right edge and 10 x
		// scale from the top.
		buttons.setPosition(width - 70 * cardScale, 10 * cardScale, 0);
		// Each icon is a 56 x 56 cell of the buttons atlas: sort at 0 (56 for its other state),
		// undo at 112, options at 168 and fast at 224.
		buttons.addButton(new ButtonSprite(TextureRegionFactory.extractFromTexture(buttonsTexture, 224, 0, 56, 56, false), new IButtonCallBack() {
			@Override
			public void onClick() {
				// Fast play: the robots play without pauses and the cards fly quickly
				fast = !fast;
				applySpeed();
				GameSoundsManager.INSTANCE.playMenu();
			}
		}));
		undoButton = new ButtonSprite(TextureRegionFactory.extractFromTexture(buttonsTexture, 112, 0, 56, 56, false), new IButtonCallBack() {
			@Override
			public void onClick() {
				// Takes back this turn's melds
				game = undo.copy();
				// undo is copied rather than assigned, so the snapshot survives for another undo
				// after more melds.
				sendState();
				GameSoundsManager.INSTANCE.playMenu();
				render();
			}
		});
		buttons.addButton(undoButton);
		sortButton = new ButtonSprite(TextureRegionFactory.extractFromTexture(buttonsTexture, 0, 0, 56, 56, false), new IButtonCallBack() {
			@Override
			public void onClick() {
				humanHand.sortBy(humanHand.sortType == Deck.SORT_SUIT ? Deck.SORT_RANK : Deck.SORT_SUIT);
				// The icon cell follows the new order: 56 after switching to suit order, 0 after
				// switching to rank order.
				sortButton.getTextureRegion().setTexturePosition(humanHand.sortType == Deck.SORT_SUIT ? 56 : 0, 0);
				humanHand.update();
				cardsAnimation.animate(humanHand.cards, true, null);
				GameSoundsManager.INSTANCE.playMenu();
			}
		});
		buttons.addButton(sortButton);
		optionsButton = new ButtonSprite(TextureRegionFactory.extractFromTexture(buttonsTexture, 168, 0, 56, 56, false), new IButtonCallBack() {
			@Override
			public void onClick() {
				GameSoundsManager.INSTANCE.playMenu();
				// Touches run on the engine's update thread, but Android views such as the options
				// menu must be changed on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						optionsMenu.show();
					}
				});
			}
		});
		buttons.addButton(optionsButton);
	}

	/** The in-game options over the table, with the seats' names and avatars. */
	private void createOptionsMenu() {
		optionsMenu = new OptionsMenuView(this, this);
		optionsMenu.setNumPlayers(numPlayers);
		optionsMenu.setBuracoTypeDesc(BuracoItalianoType.getName(BuracoItalianoType.BURACO_ITALIANO));
		// Uses the same seat stepping as onLoadComplete, so every seat visited here has a profile.
		for (int seat = 0; seat < 4; seat += 4 / numPlayers) {
			optionsMenu.setAvatar(profiles.get(seat).getAvatar(), seat);
			optionsMenu.setPlayerName(profiles.get(seat).getUsername(), seat);
		}
		optionsMenu.hide();
		// Added over the game view at full size and kept hidden until the options button shows it.
		addContentView(optionsMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onChangeSpeed(String speed) {
		// Reads the speed back from the preferences; the argument is not used. The orientation
		// handlers below do the same.
		applySpeed();
	}

	/** Deck 1..4: the backs of its two packs. */
	@Override
	public void onChangeDeck(int deck) {
		for (int i = 0; i < 2; i++) {
			// Deck 3 uses x = 170, with the first pack's back at y = 0 and the second's at y =
			// 122.
			backRegions[i].setTexturePosition((deck - 1) * CARD_TEXTURE_WIDTH, i * CARD_TEXTURE_HEIGHT);
		}
	}

	@Override
	public void onChangeTable(int table) {
		// table must be 1..4, the same numbering as SLOT_TABLES.
		scene.setBackground(tables[table - 1]);
	}

	@Override
	public void onChangeOrientation(int orientation) {
		applyOrientation();
	}

	@Override
	public void onChangeOrientationInv(boolean inverted) {
		applyOrientation();
	}

	private void applyOrientation() {
		String orientation = PreferenceInterface.getOrientation(this);
		boolean inverted = PreferenceInterface.getOrientationInv(this);
		// "auto" maps to the sensor, "portrait" to portrait or reverse portrait, and any other
		// value to landscape or reverse landscape, chosen by the inverted flag.
		setRequestedOrientation(orientation.equals("auto") ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
				: orientation.equals("portrait") ? (inverted ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				: (inverted ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
	}

	private void applySpeed() {
		String speed = PreferenceInterface.getSpeed(this);
		// The fast button overrides the preference. Fast gives 1, "slow" gives 4, and any other
		// value 2.
		AnimationSpeed.setDuration(fast || speed.equals("fast") ? 1 : speed.equals("slow") ? 4 : 2);
	}

	private void newRound() {
		Deck pack = BuracoItalianoGameManager.newPack();
		pack.riffle();
		game = new BuracoItalianoGameManager(numPlayers, pack);
		// A new deal starts with nothing to undo and the robot phase back at the meld-pending
		// state.
		undo = null;
		aiMelded = false;
		CardSpriteManager.resetLowLevel();
		CardSpriteManager.hideAll();
		render();
	}

	/** The single-player game that "continue" resumes, or null. */
	private SavedGame savedGame() {
		// Only single player (gameMode 1) keeps a game. The cast expects the SavedGame that leave
		// stores.
		return BuracoItalianoGameManager.gameMode == 1 ? (SavedGame) SaveGameManager.getSavedGame(this) : null;
	}

	private void continueRound(BuracoItalianoGameManager saved) {
		game = saved;
		CardSpriteManager.resetLowLevel();
		CardSpriteManager.hideAll();
		// A robot's turn or a finished round must schedule aiStep; otherwise nothing would move,
		// since the user cannot act.
		if (game.turn != 0 || game.over) {
			aiWait = aiDelay();
		}
		render();
	}

	/** Back over the table closes the options, or asks whether to leave. */
	@Override
	public void onBackPressed() {
		if (optionsMenu.isVisible()) {
			optionsMenu.hide();
			return;
		}
		GameSoundsManager.INSTANCE.playWarning();
		Intent intent = new Intent(this, DialogNativeActivity.class);
		intent.putExtra("title", getString(R.string.dialog_leave_title));
		intent.putExtra("description", getString(R.string.dialog_leave_message));
		intent.putExtra("dialog_positive_button", getString(R.string.dialog_leave_confirm));
		intent.putExtra("dialog_negative_button", getString(R.string.dialog_leave_denied));
		intent.putExtra("dialog_type", 2);
		startActivityForResult(intent, REQUEST_LEAVE);
	}

	/** Leaving a single-player game keeps it for "continue"; leaving a match ends it for the player. */
	private void leave() {
		if (BuracoItalianoGameManager.gameMode == 2) {
			leaveMatch();
		} else {
			// The whole game manager is stored with the player count and level, which
			// onLoadComplete restores ahead of the preferences.
			SavedGame saved = new SavedGame();
			saved.prefNumPlayers = numPlayers;
			saved.level = AIManager.type;
			saved.game = game;
			SaveGameManager.saveGame(this, saved);
		}
		finish();
	}

	private boolean userTurn() {
		// aiWait >= 0 means a robot step or the end of the round is pending, so the user stays
		// locked out even on seat 0's turn.
		return game.turn == 0 && !game.over && aiWait < 0;
	}

	/** Lays the table out as the round stands and moves the cards there. */
	private void render() {
		// Pots are placed from the last one. With two pots the last goes to place 0 and the first
		// to place 1, turned -90 degrees; with one left it takes place 0. Only each pot's top card
		// moves, face down, and the rest are hidden.
		for (int i = game.pots.size() - 1; i >= 0; i--) {
			Deck pot = game.pots.get(i);
			int place = game.pots.size() - 1 - i;
			for (int c = 0; c < pot.numCards - 1; c++) {
				CardSpriteManager.hide(pot.get(c));
			}
			pot.getTop().faceUp = false;
			cardsAnimation.move(pot.getTop(), POT_X[place], POT_Y[place], POT_R[place], null);
		}
		stockView.copyFrom(game.stock);
		cardsAnimation.moveStock(STOCK_X, STOCK_Y, 0, null);
		discardPile.meld.copyFrom(game.discard);
		discardPile.update();
		cardsAnimation.animate(discardPile, true, false, null);
		// Side 0 is always the user's team, shown in playerMelds. Both areas are emptied and
		// rebuilt from game on every call, so their meld order matches the game's.
		for (int side = 0; side < 2; side++) {
			MeldsOnTable area = side == 0 ? playerMelds : rivalMelds;
			area.reset();
			for (Meld meld : game.sides[side].melds) {
				area.createNewMeld(meld);
			}
			area.update();
			cardsAnimation.animate(area, true, null);
		}
		humanHand.removeSelectedCards();
		for (int seat = 0; seat < 4; seat++) {
			if (players[seat] != null) {
				// Each hand is copied from game. The highlighted background marks the seat to move
				// unless the round is over, and each pot icon shows whether that seat's side took
				// its pot.
				players[seat].getCards().copyFrom(game.hands[seat]);
				players[seat].showBackground(seat == game.turn && !game.over);
				potIcons[seat].setVisible(game.sides[game.sideOf(seat)].potTaken);
			}
		}
		// Re-sorting after the copy keeps the order the user chose with the sort button.
		humanHand.sortBy(humanHand.sortType);
		for (int seat = 3; seat >= 0; seat--) {
			if (players[seat] != null) {
				players[seat].update();
				cardsAnimation.animate(players[seat], true, null);
			}
		}
		// Selection works only on the user's turn, melding only after the draw, and the pile on
		// the turn. Undo needs a hand size that differs from the snapshot: 12 cards after drawing
		// and 9 after a three-card meld enables it.
		boolean userTurn = userTurn();
		humanHand.setSelectedEnable(userTurn);
		playerMelds.setTouchEnabled(userTurn && game.drawn);
		discardPile.setTouchEnabled(userTurn);
		undoButton.enable(userTurn && undo != null && game.hands[0].numCards != undo.hands[0].numCards);
	}

	private void userDrew() {
		// The snapshot is taken after the draw, so undo never gives back drawn cards.
		undo = game.copy();
		sendState();
		GameSoundsManager.INSTANCE.playAction();
		render();
	}

	private void userPlayed(boolean played) {
		// On failure nothing is sent or redrawn; only the warning sound plays.
		if (played) {
			sendState();
			GameSoundsManager.INSTANCE.playAction();
			render();
		} else {
			GameSoundsManager.INSTANCE.playWarning();
		}
	}

	/** Before the draw a tap takes the whole pile; after it, it discards the one selected card. */
	private void onTouchDiscardPile() {
		if (!game.drawn) {
			if (game.takeDiscard()) {
				userDrew();
			}
			return;
		}
		Deck selected = humanHand.getSelectedCards();
		// Exactly one selected card is needed; two cards or none only play the warning.
		if (selected.numCards == 1 && game.discard(selected.get(0))) {
			// After a discard, undo is gone and the turn passes, so the next robot step is
			// scheduled.
			undo = null;
			sendState();
			GameSoundsManager.INSTANCE.playAction();
			aiWait = aiDelay();
			render();
		} else {
			GameSoundsManager.INSTANCE.playWarning();
		}
	}

	private float aiDelay() {
		// The animation length plus a pause of 0.5 s, or 0.1 s in fast play.
		return AnimationSpeed.getSeconds() + (fast ? 0.1f : 0.5f);
	}

	/** One step of a robot's turn (draw, meld, discard), or the end of the round. */
	private void aiStep() {
		// Cleared first, so render and userTurn see no pending step while this one runs.
		aiWait = -1;
		if (game.over) {
			endRound();
			return;
		}
		// For a seat another client plays, nothing is done here: its state arrives from the
		// server, and onMove schedules the next step.
		if (!playsSeat(game.turn)) {
			return;
		}
		// A robot turn takes three steps, draw, meld and discard, each followed by a render and a
		// new delay.
		if (!game.drawn) {
			AIManager.draw(game);
		} else if (!aiMelded) {
			AIManager.meld(game);
			aiMelded = true;
		} else {
			AIManager.discard(game);
			aiMelded = false;
		}
		// Back on the user's turn aiWait stays -1, so the user can move.
		if (game.turn != 0 || game.over) {
			aiWait = aiDelay();
		}
		sendState();
		render();
	}

	private void endRound() {
		// Entry 6 of each side's score decides the stats win here; a tie does not count as a win.
		int[] player = game.score(0);
		int[] rival = game.score(1);
		if (BuracoItalianoGameManager.gameMode == 1) {
			Stats.registerRound(this, player[6] > rival[6]);
			SaveGameManager.clearSavedGame(this);
		}
		EndRoundActivity.Companion.inputBurraco(this);
		EndRoundActivity.Companion.inputOriginalPlayersProfiles(profiles);
		Intent intent = new Intent(this, EndRoundActivity.class);
		intent.putExtra("prefNumPlayers", numPlayers);
		intent.putExtra("PLAYER_POS", 0);
		// The partner in a four-player game, the rival in a two-player one
		intent.putExtra("PARTNER_POS", 2);
		intent.putExtra("showVotations", BuracoItalianoGameManager.gameMode == 2);
		intent.putExtra("valueRounds", new EndRoundModel(player, rival));
		startActivityForResult(intent, REQUEST_END_ROUND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LEAVE && data != null && "exit".equals(data.getStringExtra("result"))) {
			leave();
		} else if (requestCode == REQUEST_END_ROUND && data != null) {
			// The victory interstitial is offered only after a single-player win, to a non-VIP,
			// once product details are loaded. It opens in addition to whatever the result chooses
			// below.
			if (BuracoItalianoGameManager.gameMode == 1 && game.score(0)[6] > game.score(1)[6] && !new VIPManager(this).isVIP() && BuracoItalianoApplication.isSkuDetails()) {
				Intent victory = new Intent(this, ActivitySubscriptionInterstitialVictory.class);
				victory.putExtras(ActivitySubscriptionInterstitialVictory.loadActivityExtras(SubscriptionAdvertisementType.NO_ADS, SubscriptionFlowMomentType.GAME_SELECTION_SINGLEPLAYER));
				startActivity(victory);
			}
			// Any other result leaves the table as it is.
			if ("newGame".equals(data.getStringExtra("result"))) {
				newRound();
			} else if ("endGame".equals(data.getStringExtra("result"))) {
				onClickEndGameBack();
			}
		} else if (requestCode == REQUEST_RANKING_SUBSCRIPTION && new VIPManager(this).isVIP()) {
			Intent ranking = new Intent(this, WebRankingActivity.class);
			ranking.putExtra("gameName", BuracoItalianoType.getString(BuracoItalianoType.BURACO_ITALIANO));
			ranking.putExtra("gameHeader", BuracoItalianoType.getName(BuracoItalianoType.BURACO_ITALIANO));
			startActivity(ranking);
		}
	}

	/** Multiplayer "play again" vote from the end-of-round screen; single player plays again by its result. */
	public void onClickEndGamePlayAgain() {
		// Sends the server seat, not local 0. This only works in a match, because match is
		// dereferenced.
		ServerManager.INSTANCE.sendCommand("vote", json.toJson(new VoteData(match.getSeat(), true)));
	}

	/** Back from the end-of-round screen leaves the table (and a multiplayer match). */
	public void onClickEndGameBack() {
		if (BuracoItalianoGameManager.gameMode == 2) {
			leaveMatch();
		}
		finish();
	}

	/** Share from the end-of-round overlay; EndRoundActivity shares by itself. */
	public void onClickEndGameShare() {
	}

	/** Multiplayer: the table takes the server's commands and asks for its seat in the match. */
	private void enterMatch() {
		// The callback is set before the request, so the server's "match" answer cannot arrive
		// unhandled.
		ServerManager.INSTANCE.setCommandCallBack(matchCallBack);
		ServerManager.INSTANCE.sendCommand("enterMatch", "{}");
	}

	/** The match's commands: the seats, the moves of the other seats, the votes and the next round. */
	private final IServerCommandCallBack matchCallBack = new IServerCommandCallBack() {
		@Override
		public void onCommandReceived(BaseEvent event) {
			// Every command carries its name under cmd and its JSON under cmdData.
			String cmd = (String) event.getArguments().get("cmd");
			String data = ((SFSObject) event.getArguments().get("params")).getUtfString("cmdData");
			// Only the first "match" is taken. A client that has no state and does not deal waits
			// for the dealer's first "gameState".
			if (cmd.equals("match") && match == null) {
				match = json.fromJson(data, MatchData.class);
				// The first player deals; the others are seated once the deal comes
				if (match.getState() != null || playsBots()) {
					onLoadComplete();
				}
			} else if (match == null) {
				return;
			} else if (cmd.equals("gameState") && game == null) {
				match.setState(json.fromJson(data, BuracoItalianoGameManager.class));
				onLoadComplete();
			} else if (cmd.equals("gameState")) {
				onMove(json.fromJson(data, BuracoItalianoGameManager.class));
			} else if (cmd.equals("vote")) {
				onVote(json.fromJson(data, VoteData.class));
			} else if (cmd.equals("newRound")) {
				onNewRound();
			}
		}

		@Override
		public void onCommandReceivedOnQueue(BaseEvent event) {
		}

		@Override
		public void onConnectionLost(BaseEvent event) {
			showConnectionLost();
		}
	};

	/** Seats the match's players and shows its round, or deals it. */
	private void startMatch() {
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(BuracoItalianoType.BURACO_ITALIANO);
		for (int seat = 0; seat < 4; seat++) {
			if (match.getPlayers()[seat] != null) {
				// Server seat s goes to local seat (s - mySeat + 4) % 4. With mySeat 2, seat 0
				// becomes local 2 and seat 2 becomes local 0. Empty server seats keep their bot
				// profiles.
				profiles.put((seat - match.getSeat() + 4) % 4, match.getPlayers()[seat]);
			}
		}
		// A client joining a round already in progress shows it; the dealer deals and sends the
		// deal.
		if (match.getState() != null) {
			onMove(match.getState());
		} else {
			newRound();
			sendState();
		}
	}

	/** The first player of the match (the lowest seat still held by a player) deals and plays the bot seats. */
	private boolean playsBots() {
		// At server seat 2, with seat 0 empty and seat 1 held, this returns false; with seats 0
		// and 1 both empty, it returns true.
		for (int seat = 0; seat < match.getSeat(); seat++) {
			if (match.getPlayers()[seat] != null) {
				return false;
			}
		}
		return true;
	}

	/** Whether this client plays the seat: every seat in single player, bot seats for the first player of a match. */
	private boolean playsSeat(int seat) {
		// && binds before ||. In a match, the local seat maps to server seat (seat + mySeat) % 4,
		// so local 3 at mySeat 1 is server 0. That seat must be a bot seat and this client the
		// dealer.
		return match == null || match.getPlayers()[(seat + match.getSeat()) % 4] == null && playsBots();
	}

	/** Multiplayer: each move goes to the server as the round it leaves, seen from the server's seats. */
	private void sendState() {
		if (match != null) {
			// Copied so the rotation leaves the local game unchanged. rotate(mySeat) turns the
			// seats the same way the profile mapping does.
			BuracoItalianoGameManager state = game.copy();
			state.rotate(match.getSeat());
			ServerManager.INSTANCE.sendCommand("gameState", json.toJson(state));
		}
	}

	/** The round after a move of another seat (or on entering the match), seen from this player's seat. */
	private void onMove(BuracoItalianoGameManager state) {
		// Turning by 4 - mySeat completes a full turn of 4 seats with the sending rotation, so
		// this user is back at local seat 0.
		state.rotate(4 - match.getSeat());
		game = state;
		undo = null;
		// Scheduled even when another human is to move; aiStep then finds playsSeat false and
		// waits.
		aiWait = game.over || game.turn != 0 ? aiDelay() : -1;
		render();
	}

	/** A player voted to play again, or left the match (false) and his seat is now a bot seat. */
	private void onVote(VoteData vote) {
		// The vote's server seat is mapped to a local seat, the same way startMatch maps profiles.
		EndRoundActivity.Companion.updateVote((vote.getSeat() - match.getSeat() + 4) % 4, vote.getVote());
		if (!vote.getVote()) {
			// The seat becomes a bot seat, which can make this client the dealer. A pending robot
			// turn is then scheduled so this client can play it.
			match.getPlayers()[vote.getSeat()] = null;
			if (game != null && !game.over && game.turn != 0) {
				aiWait = aiDelay();
			}
		}
	}

	/** Every player voted to play again: the end-of-round screen closes and the first player deals. */
	private void onNewRound() {
		// CLEAR_TOP with SINGLE_TOP brings this table back to the front and closes the activities
		// above it, such as the end-of-round screen.
		startActivity(new Intent(this, BuracoItaliano.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		if (playsBots()) {
			newRound();
			sendState();
		}
	}

	/** Leaving ends the match for this player; the others play on with a bot in his seat. */
	private void leaveMatch() {
		ServerManager.INSTANCE.sendCommand("quitMatch", "{}");
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);
		// Analytics parameters for the quit: the table size and the game mode.
		HashMap<String, String> params = new HashMap<>();
		params.put("table_type", numPlayers + " players");
		params.put("game_mode", "multiplayer");
		SmartAdsHelper.INSTANCE.executeMatchQuitMultiPlayer(params);
	}

	/** The connection-lost dialog leads back to the connecting hub, which resumes the match on login. */
	private void showConnectionLost() {
		GameSoundsManager.INSTANCE.playWarning();
		// Not cancelable, so only OK closes it, and OK also finishes the table.
		new AlertDialog.Builder(this).setTitle(R.string.communication_error).setMessage(R.string.error_server).setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					finish();
					startActivity(new Intent(this, Lobby.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}).show();
	}
}
