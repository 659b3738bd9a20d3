/*
 * Plays one audio clip at a time through a single shared MediaPlayer, from either a URL or a local
 * path. Callers go through getInstance. Depending on the loading and paused flags and on
 * currentPath, play starts, resumes, restarts or stops a clip, while pause and stop act on the
 * same player. Preparation is asynchronous, so onPrepared starts playback and onCompletion clears
 * loading so the next play can begin.
 */
package com.valteza.student.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

public class MusicPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Created lazily in getInstance, under the class lock.
	 */
	private static MusicPlayer instance;
	// 播放器
	private MediaPlayer player;
	// 是否正在加载或播放
	private boolean loading = false;
	// 是否暂停标识
	private boolean paused = false;
	//当前路径
	private String currentPath="";

	private MusicPlayer() {
		initPlayer();
	}

	private void initPlayer() {
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
	}

	public static synchronized MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (player != null && player.isPlaying()) {
			if (!paused) {
				paused = true;
				player.pause();
			}
		}
	}

	/**
	 * 设置播放音频地址
	 */
	public void play(String path) {
		try {
			// The stop and restart branches drop the player, so the next call builds a fresh one
			// and clears the flags left over from the old one.
			if ( player == null){
				initPlayer();
				paused = false;
				loading = false;
			}
			if (paused) {
				// 暂停播放，重新恢复或重新初始化播放器
				resumeOrPlay(path);
			} else {
				if (!loading) {
					// 非暂停播放，并且没有在加载，重新准备一次
					loading = true;
					currentPath=path;
					// Any path containing "http:" or "https:" is streamed; anything else is treated
					// as a local file and is silently ignored when the file does not exist.
					if (path.contains("http:") || path.contains("https:")) {
                        player.reset();
						player.setDataSource(path);
						player.prepareAsync();
					}else {
						File file = new File(path);
						if (file.exists()){
                            player.reset();
							player.setDataSource(file.getAbsolutePath());
							player.prepareAsync();
						}
					}
				} else {
					// A second call while a clip is loading or playing stops it. The same path
					// therefore acts as a toggle. A different path, e.g. playing "a" and then "b",
					// falls through to a fresh play of "b" on a new player.
					player.stop();
					loading = false;
					player = null;
					if (!currentPath.equals(path)){
						play(path);
					}
				}
			}
		} catch (Exception e) {
			Log.i("Leo", this.getClass() + "_error_1" + e.toString());
		}
	}

	/**
	 * 从暂停恢复或重新初始化播放器
	 */
	public void resumeOrPlay(String path) {
		// Only the current clip can be resumed. Any other path stops the player and starts the new
		// clip from scratch.
		if (currentPath.equals(path)){
			if (paused) {
				// 同一音频，恢复播放
				if (player != null) {
					player.start();
					paused = false;
				}
			}
		}else {
			player.stop();
			loading = false;
			player = null;
			play(path);
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (player != null){
			if (player.isPlaying()){
				player.stop();
				loading = false;
			}
			player=null;
		}
	}

	/**
	 * 播放完成，重置加载状态
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		loading = false;
	}

	/**
	 * 初始化完毕，开始播放
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
        // Guards against a prepare that finishes after stop or a clip switch has cleared the
        // player field.
        if (player != null) {
            player.start();
        }
	}
}
