package com.telralor.game;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telralor.game.master.account.AccountState;
import com.telralor.game.master.data.game.GameDataLoader;
import com.telralor.game.master.data.game.GameRecord;
import com.telralor.game.master.games.config.GameConfigs;
import com.telralor.game.master.purchase.PurchaseManager;
import com.telralor.game.master.trade.detail.PurchaseDetails;
import com.telralor.game.master.user.RoleManager;
import com.telralor.game.master.user.UserInfo;

/**
 * The application: holds the app-wide managers, reached through its static accessors (their
 * Context parameter may be null).
 */
public class GameApp extends Application
{
	/** App settings: accountName is the logged-in account ("" when logged out), the seller name of the user's own items. */
	public static class Config
	{
		public String accountName;
	}

	private static GameApp instance;
	private static final AccountState session = new AccountState();
	private static final RoleManager userManager = new RoleManager();
	private static final GameConfigs gameConfigs = new GameConfigs();
	private static final PurchaseManager purchaseManager = new PurchaseManager();
	private static final PurchaseDetails.TradeManager tradeManager = new PurchaseDetails.TradeManager();
	private static final GameDataLoader gameData = new GameDataLoader();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// every game's data, which the screens' game checks read
		gameData.load(null, null);
	}

	public static GameApp getInstance() {
		return instance;
	}

	public static GameApp getInstance(Context context) {
		return instance;
	}

	public static boolean isDebugMode() {
		return false;
	}

	public Config getConfig() {
		Config config = new Config();
		config.accountName = session.getAccount();
		return config;
	}

	public UserInfo getUserInfo() {
		return userManager.getUserInfo();
	}

	/** The game's data (null until loaded); getGameState is 1 once it is loaded. */
	public GameRecord getGame(String game) {
		return gameData.getGame(game);
	}

	public int getGameState(String game) {
		return gameData.getGameState(game);
	}

	public void loadGame(String game, GameDataLoader.LoadListener listener) {
		gameData.load(game, listener);
	}

	public static AccountState getSession(Context context) {
		return session;
	}

	public static RoleManager getUserManager(Context context) {
		return userManager;
	}

	public static GameConfigs getGameConfigs(Context context) {
		return gameConfigs;
	}

	public static PurchaseManager getPurchaseManager(Context context) {
		return purchaseManager;
	}

	public static PurchaseDetails.TradeManager getTradeManager(Context context) {
		return tradeManager;
	}
}
