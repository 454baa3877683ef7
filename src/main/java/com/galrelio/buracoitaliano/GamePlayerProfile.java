/*
 * Holds one seat's identity (an id, username, avatar string, bot flag and bot name) and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, because a Parcel is read back by position.
 */
package com.galrelio.buracoitaliano;

import android.os.Parcel;
import android.os.Parcelable;

public class GamePlayerProfile implements Parcelable {

        /**
         * Reads id, username, avatar, the bot byte and botName in the order writeToParcel wrote
         * them; any non-zero byte counts as a bot.
         */
        protected GamePlayerProfile(Parcel in) {
            id = in.readString();
            username = in.readString();
            avatar = in.readString();
            bot = in.readByte() != 0;
            botName = in.readString();
        }

        public static final Creator<GamePlayerProfile> CREATOR = new Creator<GamePlayerProfile>() {
            @Override
            public GamePlayerProfile createFromParcel(Parcel in) {
                return new GamePlayerProfile(in);
            }

            @Override
            public GamePlayerProfile[] newArray(int size) {
                return new GamePlayerProfile[size];
            }
        };

        /**
         * A profile built with the no-argument constructor starts with empty strings and false
         * rather than null.
         */
        private String id = "";
        private String username = "";
        private String avatar = "";
        private boolean bot = false;
        private String botName = "";

        public GamePlayerProfile() {
        }

        /**
         * botName is not taken here and stays empty unless setBotName is called.
         */
        public GamePlayerProfile(String id, String username, String avatar, boolean bot) {
            this.id = id;
            this.username = username;
            this.avatar = avatar;
            this.bot = bot;
        }

        public String getBotName() {
         return botName;
        }

        /**
         * Unlike setId, setUsername, setAvatar and setBot, this setter returns nothing, so it
         * cannot be chained.
         */
        public void setBotName(String botName) {
        this.botName = botName;
        }

        public String getId() {
            return id;
        }

        public GamePlayerProfile setId(String id) {
            this.id = id;
            return this;
        }

        public String getUsername() {
            return username;
        }

        public GamePlayerProfile setUsername(String username) {
            this.username = username;
            return this;
        }

        public String getAvatar() {
            return avatar;
        }

        public GamePlayerProfile setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public boolean isBot() {
            return bot;
        }

        public GamePlayerProfile setBot(boolean bot) {
            this.bot = bot;
            return this;
        }

        @Override
        public String toString() {
            return "GamePlayerProfile [id=" + id +
                    ", username=" + username +
                    ", avatar=" + avatar +
                    ", bot=" + bot +
                    ", botName=" + botName +
                    "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes bot as a single byte, 1 or 0, between avatar and botName, matching the read order
         * of the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(username);
            dest.writeString(avatar);
            dest.writeByte((byte) (bot ? 1 : 0));
            dest.writeString(botName);
        }


}
