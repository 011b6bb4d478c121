/*
 * Abstracts a video rendering surface for an IJK media player. Callers size, scale and rotate the
 * view, and they register callbacks that receive a RenderHolder when the surface is created,
 * resized or destroyed; through that holder the player is bound to the surface.
 */
package com.pelnenia.remotecontrol.server.player.ijkplayer;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RenderView {

    /** 返回渲染所用的视图 */
    View getView();

    void setAspectRatio(int aspectRatio);

    void setVideoSize(int videoWidth, int videoHeight);

    /** 设置视频采样长宽比 */
    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    /** 添加一个渲染回调 */
    void addRenderCallback(RenderCallback renderCallback);

    /** 移除渲染回调 */
    void removeRenderCallback(RenderCallback renderCallback);

    /** 渲染回调接口 */
    interface RenderCallback {
        /** 当{@code Surface}被创建 */
        void onSurfaceCreated(RenderHolder holder);

        /** 当{@code Surface}大小改变时 */
        void onSurfaceChanged(RenderHolder holder, int format, int width, int height);

        /** 当{@code Surface}销毁时 */
        void onSurfaceDestroyed(RenderHolder holder);
    }

    /** 用于{@code RenderView}和{@code RenderCallback}的包装器 */
    interface RenderHolder {
        RenderView getRenderView();

        /**
         * Attaches the given player to the surface this holder wraps; callers get the holder from
         * the RenderCallback methods.
         */
        void bindMediaPlayer(IMediaPlayer mp);
    }

    /** 判断是否已经准备好 */
    boolean isSurfaceReady();
}
