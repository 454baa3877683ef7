package com.galrelio.share;

/**
 * End-of-game data that ShareManager.createShareMessage turns into share text. singlePlayer and
 * playerWinner choose the message, and a numPlayers of 4 adds the partner and rival partner names.
 * playerName and burracoType are not read there.
 */
public class ShareOptions {

	/** The Player name. */
	private String playerName;

	/** The Player partner name. */
	private String partnerName;

	/** The Rival name. */
	private String rivalName;

	/** The Rival partner name. */
	private String rivalPartnerName;

	/** The player points. */
	private int playerPoints;

	/** The rival points. */
	private int rivalPoints;

	/** The Number of players. */
	private int numPlayers;

	/** The Burraco type. */
	private String burracoType;

	/** The Player winner. */
	private boolean playerWinner;

	/** The Single player. */
	private boolean singlePlayer;

	/**
	 * Gets player name.
	 *
	 * @return the player name
	 */
	public final String getPlayerName() {
		return this.playerName;
	}

	/**
	 * Sets player name.
	 *
	 * @param playerName the player name
	 */
	public final void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	/**
	 * Gets partner name.
	 *
	 * @return the partner name
	 */
	public final String getPartnerName() {
		return this.partnerName;
	}

	/**
	 * Sets partner name.
	 *
	 * @param partnerName the partner name
	 */
	public final void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	/**
	 * Gets rival name.
	 *
	 * @return the rival name
	 */
	public final String getRivalName() {
		return this.rivalName;
	}

	/**
	 * Sets rival name.
	 *
	 * @param rivalName the rival name
	 */
	public final void setRivalName(String rivalName) {
		this.rivalName = rivalName;
	}

	/**
	 * Gets rival partner name.
	 *
	 * @return the rival partner name
	 */
	public final String getRivalPartnerName() {
		return this.rivalPartnerName;
	}

	/**
	 * Sets rival partner name.
	 *
	 * @param rivalPartnerName the rival partner name
	 */
	public final void setRivalPartnerName(String rivalPartnerName) {
		this.rivalPartnerName = rivalPartnerName;
	}

	/**
	 * Gets player points.
	 *
	 * @return the player points
	 */
	public final int getPlayerPoints() {
		// Appears only in victory texts, together with the rival points.
		return this.playerPoints;
	}

	/**
	 * Sets player points.
	 *
	 * @param playerPoints the player points
	 */
	public final void setPlayerPoints(int playerPoints) {
		this.playerPoints = playerPoints;
	}

	/**
	 * Gets rival points.
	 *
	 * @return the rival points
	 */
	public final int getRivalPoints() {
		return this.rivalPoints;
	}

	/**
	 * Sets rival points.
	 *
	 * @param rivalPoints the rival points
	 */
	public final void setRivalPoints(int rivalPoints) {
		this.rivalPoints = rivalPoints;
	}

	/**
	 * Gets num players.
	 *
	 * @return the num players
	 */
	public final int getNumPlayers() {
		// Only 4 selects the four-player victory text; 0, 2 or any other value gets the two-player
		// one.
		return this.numPlayers;
	}

	/**
	 * Sets num players.
	 *
	 * @param numPlayers the num players
	 */
	public final void setNumPlayers(int numPlayers) {
		this.numPlayers = numPlayers;
	}

	/**
	 * Gets burraco type.
	 *
	 * @return the burraco type
	 */
	public final String getBuracoType() {
		return this.burracoType;
	}

	/**
	 * Sets burraco type.
	 *
	 * @param burracoType the burraco type
	 */
	public final void setBuracoType(String burracoType) {
		this.burracoType = burracoType;
	}

	/**
	 * Is player winner boolean.
	 *
	 * @return the boolean
	 */
	public final boolean isPlayerWinner() {
		// False leads to the defeat text, which carries only the link, so names and points are
		// then unused.
		return this.playerWinner;
	}

	/**
	 * Sets player winner.
	 *
	 * @param playerWinner the player winner
	 */
	public final void setPlayerWinner(boolean playerWinner) {
		this.playerWinner = playerWinner;
	}

	/**
	 * Is single player boolean.
	 *
	 * @return the boolean
	 */
	public final boolean isSinglePlayer() {
		return this.singlePlayer;
	}

	/**
	 * Sets single player.
	 *
	 * @param singlePlayer the single player
	 */
	public final void setSinglePlayer(boolean singlePlayer) {
		this.singlePlayer = singlePlayer;
	}

	/**
	 * Includes all player names as well as scores.
	 */
	@Override
	public String toString() {
		return "ShareOptions [playerName=" + playerName + ", partnerName=" + partnerName + ", rivalName=" + rivalName + ", rivalPartnerName="
			+ rivalPartnerName + ", playerPoints=" + playerPoints + ", rivalPoints=" + rivalPoints + ", numPlayers=" + numPlayers
			+ ", buracoType=" + burracoType + ", playerWinner=" + playerWinner + ", singlePlayer=" + singlePlayer + "]";
	}
}
