/*
 * Gets a GameRecord by tag from GameApp. If it is not held yet, GameApp loads it and the record is
 * read again. Either way the callback gets this loader and a success flag. fillViews needs that
 * record: before a load has found it, fillViews does nothing. Otherwise it fills the region view
 * and can also tie a server view to it, so the server choices follow the region text.
 */
package com.telralor.game.ui.user.seller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.telralor.game.GameApp;
import com.telralor.game.master.data.game.GameDataLoader;
import com.telralor.game.master.data.game.GameRecord;
import com.telralor.game.master.listener.DataCallback;
import com.telralor.game.ui.main.SuperAutoComplete;

/**
 * Loads a game's regions and servers (from the game data GameApp keeps) and fills them into
 * SuperAutoComplete views: the server list follows the region chosen.
 */
public class RegionLoader {
    private GameRecord game;

    public void load(final DataCallback callback, final String gameTag) {
        // When the game is already held, the callback runs synchronously, before load returns.
        game = GameApp.getInstance(null).getGame(gameTag);
        if (game != null) {
            callback.onResult(this, true);
            return;
        }
        // Otherwise the load runs and the callback comes later. isCanceled is passed through so
        // the callback's owner can stop it.
        GameApp.getInstance(null).loadGame(gameTag, new GameDataLoader.LoadListener() {
            @Override
            public boolean isCanceled() {
                return callback.isCanceled();
            }

            @Override
            public void onLoaded(String loadedTag, boolean success) {
                // Read again after loading. When loading fails, game may stay null and the
                // callback gets false.
                game = GameApp.getInstance(null).getGame(gameTag);
                callback.onResult(RegionLoader.this, success);
            }
        });
    }

    /** serverId 0: the regions only. */
    public void fillViews(View root, int regionId, int serverId) {
        if (game == null) {
            return;
        }
        final SuperAutoComplete regionView = (SuperAutoComplete) root.findViewById(regionId);
        regionView.setItems(game.getRegionNames(), null);
        // serverId 0 stops after the region view: no server list is filled and no watcher is
        // added.
        if (serverId == 0) {
            return;
        }
        final SuperAutoComplete serverView = (SuperAutoComplete) root.findViewById(serverId);
        // The first server list comes from the region text in the view when this is called.
        serverView.setItems(game.getServers(regionView.getText().toString()), null);
        regionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the region text, typed or picked, replaces the server choices
                // with those of the whole new text.
                serverView.setItems(game.getServers(s.toString()), null);
            }
        });
    }

    /**
     * Fills only the regions, the same as passing serverId 0.
     */
    public void fillViews(View root, int regionId) {
        fillViews(root, regionId, 0);
    }
}
