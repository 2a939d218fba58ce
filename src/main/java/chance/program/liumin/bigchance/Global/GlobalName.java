/*
 * Holds the app's server endpoints and a few shared session values as static fields. The host
 * comes from the bigchance.server system property, with a fixed default. url and imgUrl append the
 * two server paths to it, and each endpoint appends its own route to url. Because
 * System.getProperty is not a compile-time constant, all these strings are built once, in
 * declaration order, when the class is first loaded, so the property must be set before then. The
 * non-final fields username, token, CID, userUrl and INSTANT_ID are global mutable state;
 * AwardActivity reads username and token when it builds a request.
 */
package chance.program.liumin.bigchance.Global;

public class GlobalName {

    /**
     * IP must stay declared above url, imgUrl and SplashUrl, which read it during static
     * initialization.
     */
    public static final String IP = System.getProperty("bigchance.server", "https://www.game-server.example");
    /**
     * Every route below hangs off this base; for example, loginUrl is IP followed by
     * /AppDemo2/user/login.
     */
    public static final String url = IP+"/AppDemo2";
    public static final String imgUrl = IP+"/SsmDemo";
    /**
     * The values 100, 101 and 102 are distinct, so each request code can be told apart from the
     * others.
     */
    public static final int REQUEST_CODE_SELECT=100;
    public static final int REQUEST_CODE_RECHARGE=101;
    public static final int REQUEST_CODE_EXCHANGE=102;
    public static final String TX_Token = "";
    /**
     * Built from IP rather than imgUrl but with the same prefix, so it is IP followed by
     * /SsmDemo/upload/game/splash.png.
     */
    public static final String SplashUrl = IP+"/SsmDemo/upload/game/splash.png";
    public static final String visitLoginUrl = url+"/user/visit"; //游客登陆
    public static final String registerUrl = url+"/user/register";
    public static final String loginUrl = url+"/user/login";
    public static final String otherloginUrl = url+"/user/otherLogin";
    public static final String forgetUrl = url+"/user/forget";
    public static final String sendCodeUrl = url+"/user/sendCode";
    public static final String resetUrl = url+"/user/reset";
    public static final String uploadUrl= url+"/file/appUpload";
    public static final String orderUrl= url+"/order/add";
    public static final String instantUrl= url+"/order/instant";
    public static final String scratchUrl=url+"/order/scratch";
    public static final String diamondDrawUrl=url+"/diamond/drawDiamond";//钻石抽奖
    public static final String cashDrawUrl=url+"/cash/drawCash";//现金抽奖
    public static final String sevenDrawUrl=url+"/seven/drawSeven";//777抽奖
    public static final String fruitMachineUrl=url+"/game/fruitDraw";//发财乐
    public static final String sicboDiceUrl=url+"/order/sicboDice";//骰子抽奖
    public static final String sicboHistoryUrl=url+"/order/sicboHistory";//骰子历史记录
    public static final String getPresentUrl=url+"/withdraw/getPresent";//查看可提现现金
    public static final String sendPresentUrl=url+"/withdraw/withdrawGift";//提交提现申请
    public static final String showWithdrawUrl=url+"/withdraw/showWithdraw";//查看提现记录
    public static final String signUrl=url+"/sign/signIn";//签到
    public static final String signQueryUrl=url+"/sign/querySign";//签到
    public static final String giftUrl=url+"/user/showGift";//查看礼物
    public static final String giftAmountUrl=url+"/user/showGiftAmount";//查看领取礼物后的钻石数量
    public static final String giftExchangeUrl=url+"/account/exchange";//钻石兑换
    public static final String userInviteRewardUrl=url+"/user/showReward";//查看邀请用户和未完成的任务
    public static final String inviterUrl=url+"/user/inviterRegister";//邀请用户
    public static final String taskUrl=url+"/task/show";//查看任务
    public static final String taskFinishUrl=url+"/task/finish";//领取任务
    public static final String rechargeWayUrl=url+"/account/showRechargeWays";//内部充值方式
    public static final String rechargeUrl=url+"/account/recharge";//充值
    public static final String rechargeItemShowUrl=url+"/user/showRechargeItem";//未完成充值方案
    public static final String recordUrl=url+"/record/show";//抽奖记录
    public static final String recordWinUrl=url+"/record/showWin";//中奖记录
    public static final String commentUrl = url+"/comment/show";
    public static final String newCommentAddUrl=url+"/comment/newCommentAdd";//添加新评论
    /**
     * Posts to /comment/add. The /comment/newCommentAdd endpoint is newCommentAddUrl.
     */
    public static final String commentAddUrl = url+"/comment/add";
    public static final String goodsOrderUrl = url+"/goodsOrder/add";//商品订单

    public static final String goodsShowUrl = url+"/goods/show";//查看商品
    public static final String awardUrl = url+"/winner/add";//用户领奖等级信息
    public static final String meUrl = url+"/account/show";
    public static final String sendInviterUrl = url+"/inviter/send"; //发送邀请码
    public static final String tipsUrl = url+"/tips/show"; //提现指南
    public static final String reasonFeedBackUrl = url+"/reason/send";//发送提现失败反馈
    public static final String giftSendUrl = url+"/gift/send";//发送礼物
    public static final String reportShowUrl = url+"/game/report";//报盈
    public static final String reportNewShowUrl = url+"/report/show";//新报盈
    public static final String reportAddUrl = url+"/report/add";//添加新报盈
    public static final String customUrl = url+"/custom/add";

    public static final String bingoUrl=url+"/order/bingo";//宾果游戏抽奖
    public static final String bingoNewUrl=url+"/order/bingoNew";//宾果游戏抽奖
    public static final String bingoWinUrl=url+"/order/bingoWin";//宾果游戏抽奖

    public static final String showNoticeUrl = url+"/notice/showNotice"; //显示公告通知
    public static final String showAllNoticeUrl = url+"/notice/showAllNotice"; //显示公告通知
    public static final String phoneRegisterUrl = url+"/user/phoneRegister"; //手机注册
    public static final String newCommentShowUrl = url+"/comment/newCommentShow";
    public static final String newCommentReplyUrl = url+"/comment/newCommentReply";//评论回复
    public static final String gameShowUrl = url+"/game/show";
    /**
     * Mutable and shared app-wide; AwardActivity copies it into the Winner it sends, so it has to
     * be set before that screen submits.
     */
    public static String username="";

    /**
     * ORDER_* codes start at 1 and GAME_* codes at 0, so the two sets overlap numerically and must
     * not be mixed.
     */
    public static final int ORDER_WIN=1;
    public static final int ORDER_PRIZE=2;
    public static final int GAME_NEW=0;
    public static final int GAME_WAIT=1;

    public static String userUrl="";
    public static String CID="";
    /**
     * Session token placed in the RequestHead that AwardActivity builds; it is read at send time,
     * so an update takes effect on the next request.
     */
    public static String token="";
    public static String INSTANT_ID="";


}
