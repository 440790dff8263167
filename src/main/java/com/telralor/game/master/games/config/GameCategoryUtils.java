package com.telralor.game.master.games.config;

/**
 * One game's config.
 */
public class GameCategoryUtils
{
}
