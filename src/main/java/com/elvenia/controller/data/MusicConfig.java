package com.elvenia.controller.data;

/**
 * The music player settings the older application keeps (MyApplication.musicConfig). The player
 * screens keep their state in their own static fields, so it holds nothing yet.
 */
public class MusicConfig {
}
