package com.melletec.newfirstreader.utils;

/**
 * Shared delays in milliseconds. Changing one changes every place listed in its comment at once.
 */
public class ConstantValues {

    /*
     * 侧滑菜单页点击状态延迟
     * 新闻页点击列表延迟
     * 评论发表提交数据延迟
     * 多说分享界面点击事件等多处延迟
     * */
    public static final int delayTime = 700;

    /*
    * 闪屏界面动画执行完成之后的延时消失时间
    * 引导页最后一页点击按钮之后，延迟时间跳转到主页面*/
    public static final int animDelayTime = 700;

}
