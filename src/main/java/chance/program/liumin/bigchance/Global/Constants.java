package chance.program.liumin.bigchance.Global;

/**
 * Codes are unique only within their group: 1 is WIN, TASK_NEW, GIFT_INVITE, PAYPLE and
 * INSTANT_GAME at once. Compare a value only against constants of the same group, and LOSE is -2,
 * not 2.
 */
public class Constants {
    public static final int NEW=0;
    public static final int WIN=1;//赢
    public static final int LOSE=-2;//输
    public static final int SLOT_GAME=3;//老虎机
    public static final int SCRATCH_GAME=4;//刮刮乐
    public static final int FRUIT_SLOT_GAME=5;//发财乐
    public static final int HTML5_GAME=6;//网页游戏
    public static final int BINGO=7;//宾果游戏
    public static final int SICBO=8;//骰子游戏


    public static final int TASK_NEW=1;//未完成
    public static final int TASK_COMPLETE=2;//已完成
    public static final int TASK_FINISH=3;//已领取


    public static final int GIFT_INVITE=1;//邀请奖励
    public static final int GIFT_NORMAL=2;//普通赠送


    public static final int SIGN_CREDIT=2;//签到赠送


    public static final int PAYPLE=1;//线上钻石充值
    public static final int GOOGLE_PAY=2;//googlePay充值


    public static final String PSW = "123456";


    public static final int INSTANT_GAME=1;//即开游戏


    //评论类型
    public static final int Comment=9;//评论
    public static final int SHARE=10;//分享
    public static final int Scratchers=11;//拼运气
    public static final int AD=12;//广告
    public static final int TIMER_GAME=2;//周期游戏



}
