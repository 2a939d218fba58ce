/*
 * Runs a three-dice sic bo table screen. The player picks a chip value, taps betting areas to
 * stack chips up to a $1000 total, then rolls; the roll sends the merged bet list as one order and
 * spins a cup until the reply arrives. onCreate reads the game from the intent, builds the item
 * lists, binds views and listeners, then requests the account balance and past rolls. placeBet
 * writes the bet state (bets, totalBet, betCounts, chip positions) and resetBets clears it.
 * resultState, winnings, diceResults and resultBatches carry the order reply from the network
 * callback to the cup animator's end handler, which reveals the dice, records history, highlights
 * winning areas and animates the payout. The shown balance drops by the stake at the roll and
 * rises by the winnings at the reveal.
 */
package chance.program.liumin.bigchance.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.SicboForthAdaper;
import chance.program.liumin.bigchance.adapter.SicboHistoryAdaper;
import chance.program.liumin.bigchance.adapter.SicboSecondAdaper;
import chance.program.liumin.bigchance.adapter.SicboThirdAdaper;
import chance.program.liumin.bigchance.adapter.SicboTopAdaper;
import chance.program.liumin.bigchance.entity.Bet;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.Order;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.SicboOrder;
import chance.program.liumin.bigchance.entity.SicboTopItem;
import chance.program.liumin.bigchance.entity.User;
import chance.program.liumin.bigchance.util.DpUtil;
import chance.program.liumin.bigchance.util.HttpUtil;
import chance.program.liumin.bigchance.util.RememberUtil;
import chance.program.liumin.bigchance.widget.BackgroundMusic;

import com.google.gson.Gson;
import com.zhl.userguideview.UserGuideView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SicboActivity extends AppCompatActivity {
    private UserGuideView guideView;
    private RecyclerView topRecycler;
    private RecyclerView thirdRecycler;
    private RecyclerView forth1Recycler;
    private RecyclerView forth2Recycler;
    private RecyclerView secondRecycler;
    private RecyclerView historyRecycler;
    private SicboTopAdaper topAdapter;
    private SicboSecondAdaper anyTripleAdapter;
    private SicboThirdAdaper sumAdapter;
    private SicboForthAdaper lowDoubleAdapter;
    private SicboForthAdaper highDoubleAdapter;
    private SicboHistoryAdaper historyAdapter;
    /**
     * Drawable ids for faces one to six: index i holds face i+1, in step with diceNames, so
     * initBetItems can pair each image with its label by the same index.
     */
    private int[] diceResIds = {R.mipmap.dice1, R.mipmap.dice2, R.mipmap.dice3, R.mipmap.dice4, R.mipmap.dice5, R.mipmap.dice6};
    private String[] diceNames = {"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX"};
    private List<SicboTopItem> tripleItems = new ArrayList<>();
    private List<SicboTopItem> anyTripleItems = new ArrayList<>();
    /**
     * Filled by initBetItems with the totals 4 to 17, fourteen entries, so a total t sits at index
     * t-4; highlightWinningBets uses that offset to mark the winning sum.
     */
    private List<SicboTopItem> sumItems = new ArrayList<>();
    /**
     * Low doubles cover faces 1 to 3 and high doubles faces 4 to 6, one item per face, so face f
     * is at index f-1 in the low list or f-4 in the high list.
     */
    private List<SicboTopItem> lowDoubleItems = new ArrayList<>();
    private List<SicboTopItem> highDoubleItems = new ArrayList<>();
    /**
     * Past rolls for the history column. A reveal inserts the newest roll at the front;
     * loadHistory appends server rows in the order they arrive. initBetItems never clears this
     * list.
     */
    private List<SicboTopItem> historyItems = new ArrayList<>();
    private ImageButton betTwoButton;
    private ImageButton betFiveButton;
    private ImageButton betTenButton;
    private ImageButton betFiftyButton;
    private ImageButton betHundredButton;
    private LinearLayout smallLayout;
    private LinearLayout bigLayout;
    private ImageView chipView;
    private TextView betAmountText;
    private LinearLayout resultLayout;
    private ImageView dice1View;
    private ImageView dice2View;
    private ImageView dice3View;
    private ImageButton rollButton;
    private ImageButton clearButton;
    private ImageView cupView;
    private Button backButton;
    private Button infoButton;
    private ImageButton rechargeButton;
    private ImageButton tipsCloseButton;
    private RelativeLayout tipsLayout;
    private RelativeLayout winTipsLayout;
    private TextView winContentText;
    private ImageButton winCloseButton;
    private ImageView winImage;
    private TextView winMoneyText;
    private TextView accountText;
    /**
     * Scratch coordinates for placeBet. viewPos is the tapped area's window location, chipPos is
     * the selected chip button's location saved by selectChip, and chipViewPos is the new chip
     * view's screen location; resetBets zeroes all three.
     */
    int[] viewPos = new int[2];
    int[] chipPos = new int[2];
    int[] chipViewPos = new int[2];
    /**
     * Screen positions used by animateWinPrize: where the "+amount" text starts, where the balance
     * text is, and the offset between them.
     */
    int[] winStartPos = new int[2];
    int[] winEndPos = new int[2];
    int[] winDeltaPos = new int[2];
    private int chipStartX;
    private int chipStartY;
    private int chipMoveX;
    private int chipMoveY;
    private ObjectAnimator diceRotateAnimator;
    private RelativeLayout rootLayout;
    private String errorMessage;
    /**
     * Chips stacked per table cell. Rows are the betting areas in listener order (small, big,
     * specific triples, any triple, sums, low doubles, high doubles); columns are item positions,
     * and fourteen columns fit the fourteen sum items. Each count becomes the stack index that
     * nudges the next chip down by 1 dp.
     */
    int[][] betCounts = new int[7][14];
    /**
     * Set when a roll starts and cleared only by resetBets, so it stays true after a round ends;
     * the roll handler uses that to clear the old round on the next press.
     */
    private boolean isRolling = false;
    /**
     * Dollar value of the selected chip (2, 5, 10, 50 or 100). selectedLevel holds the chip's
     * level 1 to 5, and 0 means no chip is selected, which placeBet refuses.
     */
    private int chipAmount;
    private int selectedLevel = 0;
    /**
     * Sum of every chip placed this round; placeBet keeps it at or below 1000, and it becomes the
     * order amount and the stake taken from the balance.
     */
    private int totalBet = 0;
    /**
     * Cash shown in accountText. fetchAccount sets it, a roll lowers it by the stake, and a reveal
     * raises it by winnings.
     */
    private int balance = 0;
    /**
     * One entry per distinct betting level and symbol; repeated chips on the same spot add to that
     * entry's prize instead of adding a new entry. The whole list is sent with the order.
     */
    private List<Bet> bets = new ArrayList<Bet>();
    /**
     * Every chip view added to rootLayout by placeBet, kept so resetBets can remove them from the
     * table.
     */
    private List<ImageView> chipViews=new ArrayList<ImageView>();
    Bet currentBet = new Bet();
    /**
     * Multipliers indexed by betting level: 0 small, 1 big, 2 double, 3 sum, 4 any triple, 5
     * specific triple. The same index is sent as the bet level and comes back in the result
     * batches.
     */
    private int[] payouts = {2, 2, 5, 10, 20, 200};
    /**
     * Prize total added up from the order reply; it is added to balance at the reveal and then set
     * back to 0, because submitOrder adds to it instead of assigning it.
     */
    private int winnings = 0;
    /**
     * Dice faces of the last roll as text, split from the reply's comma-separated instruction,
     * e.g. "2,2,5" gives {"2","2","5"}.
     */
    private String[] diceResults;
    /**
     * Winning betting levels from the reply's batch field, split on commas, e.g. "0,2" marks small
     * and double as winners.
     */
    private String[] resultBatches;
    // 0 = waiting for the server, 1 = result ready, 2 = request failed, 3 = server reported an error
    private int resultState = 0;
    /**
     * Makes animateWinPrize measure the flight offset only on its first win; later wins reuse
     * winDeltaPos.
     */
    private boolean deltaInitialized=false;

    private Game game;

    /**
     * Slides a chip from its start offset to its target offset in 500 ms. The X and Y animators
     * start together with the same duration and default interpolator, so the chip moves in a
     * straight line.
     */
    private void animateChipMove(int chipStartX, int chipStartY, int chipMoveX, int chipMoveY, ImageView selectedChip) {
        ObjectAnimator animatorChipX = ObjectAnimator.ofFloat(selectedChip, "translationX", chipStartX, chipMoveX);
        animatorChipX.setDuration(500);
        animatorChipX.start();
        ObjectAnimator animatorChipY = ObjectAnimator.ofFloat(selectedChip, "translationY", chipStartY, chipMoveY);
        animatorChipY.setDuration(500);
        animatorChipY.start();
    }

    /**
     * Chip levels 1 to 5 map to the 2, 5, 10, 50 and 100 chip images; any other level leaves the
     * view without a background.
     */
    private void setChipBackground(int chipId,ImageView chip){
        switch (chipId){
            case 1:
                chip.setBackgroundResource(R.mipmap.bet_two);
                break;
            case 2:
                chip.setBackgroundResource(R.mipmap.bet_five);
                break;
            case 3:
                chip.setBackgroundResource(R.mipmap.bet_ten);
                break;
            case 4:
                chip.setBackgroundResource(R.mipmap.bet_fifty);
                break;
            case 5:
                chip.setBackgroundResource(R.mipmap.bet_handred);
                break;
            default:
                break;
        }
    }
    /**
     * Plays the click sound, resets all five chip buttons to their plain image and records the
     * pressed button's position and value. Callers set the chosen image after this returns,
     * otherwise this reset would overwrite it.
     */
    private void selectChip(View view, int chipId, int amount) {
        BackgroundMusic.getInstance(this).playBackgroundMusic("audio_button_click.ogg", false);
        BackgroundMusic.getInstance(this).onFinish("dice_room_bgm.ogg", true);
        betTwoButton.setBackgroundResource(R.mipmap.bet_two);
        betFiveButton.setBackgroundResource(R.mipmap.bet_five);
        betTenButton.setBackgroundResource(R.mipmap.bet_ten);
        betFiftyButton.setBackgroundResource(R.mipmap.bet_fifty);
        betHundredButton.setBackgroundResource(R.mipmap.bet_handred);
        // Saved here and read by placeBet as the place each new chip flies from.
        view.getLocationInWindow(chipPos);
        selectedLevel = chipId;
        chipAmount = amount;
    }

    /**
     * payoutIndex is the betting level (see payouts), betSymbol names the spot inside that level,
     * payoutMultiplier is sent as the bet's odds, and betStackIndex is how many chips the tapped
     * cell now holds, used to offset the chip vertically.
     */
    private void placeBet(View layout, int payoutIndex, String betSymbol, int payoutMultiplier, int betStackIndex) {
        // A chip is placed only if one is selected and the new total stays within $1000: with $950
        // already bet, a 50 chip reaches exactly 1000 and is taken, while a 100 chip would reach
        // 1050 and is refused.
        if (selectedLevel > 0&&totalBet + chipAmount <= 1000) {
            ImageView chipImageView = new ImageView(this);
            chipImageView.setLayoutParams(new LinearLayout.LayoutParams(DpUtil.dp2px(30), DpUtil.dp2px(30)));
            setChipBackground(selectedLevel,chipImageView);
            rootLayout.addView(chipImageView);
            chipViews.add(chipImageView);
            // Bets are matched on level and symbol together, so symbol "2" under level 5 (triple
            // two) and "2" under level 2 (double two) stay separate entries.
            boolean isExists = false;
            for (Bet b : bets) {
                if (Integer.parseInt(b.getBetLevel()) == payoutIndex && b.getBetSymbol().compareTo(betSymbol) == 0) {
                    b.setBetPrize(b.getBetPrize() + chipAmount);
                    isExists = true;
                }
            }
            if (!isExists) {
                Bet bet = new Bet();
                bet.setBetSymbol(betSymbol);
                bet.setBetLevel("" + payoutIndex);
                bet.setBetOdds(payoutMultiplier);
                bet.setBetPrize(chipAmount);
                bets.add(bet);
            }
            // totalBet grows only when a chip is taken, so the $1000 cap above counts every
            // accepted chip.
            totalBet += chipAmount;
            layout.getLocationInWindow(viewPos);
            chipImageView.getLocationOnScreen(chipViewPos);
            // Translation that puts the new chip over the selected chip button, since translations
            // are relative to where the view sits in rootLayout.
            chipStartX = chipPos[0] - chipViewPos[0];
            chipStartY = chipPos[1] - chipViewPos[1];
            // Triples, sums and doubles stack chips on the cell's left edge, a quarter of its
            // height down. Small, big and the any-triple row get chips centred in both directions.
            if (payoutIndex == 5 || payoutIndex == 3 || payoutIndex == 2) {
                chipMoveX = viewPos[0] - chipViewPos[0];
                // getTop minus getBottom is minus the height, so subtracting a quarter of it moves
                // down. Example: a cell at y 200 and 40 px tall, the chip view at y 0, third chip
                // and 1 dp = 3 px gives 200 + 10 + 9 = 219.
                chipMoveY = viewPos[1] - chipViewPos[1] - (layout.getTop() - layout.getBottom()) / 4 + DpUtil.dp2px(1) * betStackIndex;
            } else {
                chipMoveX = viewPos[0] - chipViewPos[0] - (layout.getLeft() - layout.getRight()) / 2;
                chipMoveY = viewPos[1] - chipViewPos[1] - (layout.getTop() - layout.getBottom()) / 2 + DpUtil.dp2px(1) * betStackIndex;
            }
            Log.e("before", chipPos[0] + " " + chipPos[1]);
            Log.e("after", viewPos[0] + " " + viewPos[1]);
            Log.e("start", chipStartX + " " + chipStartY);
            Log.e("move", chipMoveX + " " + chipMoveY+" "+betStackIndex+" "+DpUtil.dp2px(1) * betStackIndex);
            animateChipMove(chipStartX,chipStartY,chipMoveX,chipMoveY,chipImageView);
            betAmountText.setText("$" + totalBet);
        } else {
            // With no chip selected chipAmount is 0, so the total cannot pass 1000 here; reaching
            // this branch with an over-limit total therefore means a chip was selected and the cap
            // was hit.
            if(totalBet + chipAmount>1000) {
                Toast.makeText(this, "The highest bet is $1000,stop bet please!", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this,"Please select the chip first!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Faces 1 to 6 get their dice image; any other value leaves the view's background as it was.
     */
    private void setDiceBackground(int value,ImageView diceView) {
        switch (value) {
            case 1:
                diceView.setBackgroundResource(R.mipmap.dice1);
                break;
            case 2:
                diceView.setBackgroundResource(R.mipmap.dice2);
                break;
            case 3:
                diceView.setBackgroundResource(R.mipmap.dice3);
                break;
            case 4:
                diceView.setBackgroundResource(R.mipmap.dice4);
                break;
            case 5:
                diceView.setBackgroundResource(R.mipmap.dice5);
                break;
            case 6:
                diceView.setBackgroundResource(R.mipmap.dice6);
                break;
            default:
                break;
        }
    }
    /**
     * Same face-to-drawable mapping as setDiceBackground, returned as an id for history items;
     * values outside 1 to 6 return the starting value 1.
     */
    private int getDiceResId(int value){
        int resId=1;
        switch (value) {
            case 1:
                resId=R.mipmap.dice1;
                break;
            case 2:
                resId=R.mipmap.dice2;
                break;
            case 3:
                resId=R.mipmap.dice3;
                break;
            case 4:
                resId=R.mipmap.dice4;
                break;
            case 5:
                resId=R.mipmap.dice5;
                break;
            case 6:
                resId=R.mipmap.dice6;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Copies batch, price, pool and instruction from the launching intent's extras into game. The
     * batch is later sent as the order's batch and as the user nickname in account and history
     * requests, so this must run before those requests.
     */
    private void loadGameFromIntent() {
        Bundle bundle = this.getIntent().getExtras();
        // 从Bundle中取出对象
        game = new Game();
        game.setBatch(bundle.getString("batch"));
        game.setPrice(bundle.getInt("price"));
        game.setPool(bundle.getInt("pool"));
        game.setInstruction(bundle.getString("instruction"));
    }

    /**
     * Rebuilds the five betting lists in place with fresh items whose win flag is unset. Clearing
     * and refilling the same list objects keeps the adapters from bindViews pointed at them, and
     * is how resetBoard removes highlights.
     */
    private void initBetItems(){
        tripleItems.clear();
        anyTripleItems.clear();
        sumItems.clear();
        lowDoubleItems.clear();
        highDoubleItems.clear();
        for(int i=0;i<6;i++){
            SicboTopItem sicboTopItem=new SicboTopItem();
            sicboTopItem.setImg1Id(diceResIds[i]);
            sicboTopItem.setImg2Id(diceResIds[i]);
            sicboTopItem.setImg3Id(diceResIds[i]);
            sicboTopItem.setInstruction("TRIPLE "+diceNames[i]);
            tripleItems.add(sicboTopItem);
        }
        // Totals run from 4 to 17 inclusive, giving the fourteen sum cells.
        for(int i=4;i<18;i++){
            SicboTopItem sicboTopItem=new SicboTopItem();
            sicboTopItem.setNumber(i);
            sumItems.add(sicboTopItem);
        }
        for(int i=0;i<3;i++){
            SicboTopItem sicboTopItem=new SicboTopItem();
            sicboTopItem.setImg1Id(diceResIds[i]);
            sicboTopItem.setImg2Id(diceResIds[i]);
            sicboTopItem.setInstruction("DOUBLE \n"+diceNames[i]);
            lowDoubleItems.add(sicboTopItem);
        }
        for(int i=3;i<6;i++){
            SicboTopItem sicboTopItem=new SicboTopItem();
            sicboTopItem.setImg1Id(diceResIds[i]);
            sicboTopItem.setImg2Id(diceResIds[i]);
            sicboTopItem.setInstruction("DOUBLE \n"+diceNames[i]);
            highDoubleItems.add(sicboTopItem);
        }
        // The any-triple row shows all six triples as pictures only, with no instruction text.
        for(int i=0;i<6;i++){
            SicboTopItem sicboTopItem=new SicboTopItem();
            sicboTopItem.setImg1Id(diceResIds[i]);
            sicboTopItem.setImg2Id(diceResIds[i]);
            sicboTopItem.setImg3Id(diceResIds[i]);
            anyTripleItems.add(sicboTopItem);
        }
    }

    /**
     * Finds every view and attaches the adapters. It must run before setupListeners, which
     * registers item listeners on these adapters.
     */
    private void bindViews() {
        topRecycler = (RecyclerView) findViewById(R.id.sicbo_top);
        secondRecycler = (RecyclerView) findViewById(R.id.sicbo_sencond);
        thirdRecycler = (RecyclerView) findViewById(R.id.sicbo_third);
        forth1Recycler = (RecyclerView) findViewById(R.id.sicbo_forth1);
        forth2Recycler = (RecyclerView) findViewById(R.id.sicbo_forth2);
        historyRecycler=(RecyclerView) findViewById(R.id.sicob_history);

        // Each adapter gets the same list objects that initBetItems refills, so
        // notifyDataSetChanged after a refill shows the new items.
        topAdapter = new SicboTopAdaper(tripleItems);
        anyTripleAdapter = new SicboSecondAdaper(anyTripleItems);
        sumAdapter = new SicboThirdAdaper(sumItems);
        lowDoubleAdapter = new SicboForthAdaper(lowDoubleItems);
        highDoubleAdapter = new SicboForthAdaper(highDoubleItems);
        historyAdapter = new SicboHistoryAdaper(historyItems);

        // Three columns lay the six specific triples out in two rows.
        GridLayoutManager topLayoutManager = new GridLayoutManager(this, 3);
        topRecycler.setLayoutManager(topLayoutManager);
        topRecycler.setAdapter(topAdapter);
        LinearLayoutManager secondLayoutManager = new LinearLayoutManager(this);
        secondLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        secondRecycler.setLayoutManager(secondLayoutManager);
        secondRecycler.setAdapter(anyTripleAdapter);
        LinearLayoutManager thirdLayoutManager = new LinearLayoutManager(this);
        thirdLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thirdRecycler.setLayoutManager(thirdLayoutManager);
        thirdRecycler.setAdapter(sumAdapter);
        LinearLayoutManager forth1youtManager = new LinearLayoutManager(this);
        forth1youtManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager forth2youtManager = new LinearLayoutManager(this);
        forth2youtManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        forth1Recycler.setLayoutManager(forth1youtManager);
        forth2Recycler.setLayoutManager(forth2youtManager);

        forth1Recycler.setAdapter(lowDoubleAdapter);
        forth2Recycler.setAdapter(highDoubleAdapter);

        // A one-column grid stacks past rolls vertically, newest first after a reveal.
        GridLayoutManager historyLayoutManager = new GridLayoutManager(this, 1);
        historyRecycler.setLayoutManager(historyLayoutManager);
        historyRecycler.setAdapter(historyAdapter);

        betTwoButton = (ImageButton) this.findViewById(R.id.sicbo_bet1);
        betFiveButton = (ImageButton) this.findViewById(R.id.sicbo_bet2);
        betTenButton = (ImageButton) this.findViewById(R.id.sicbo_bet3);
        betFiftyButton = (ImageButton) this.findViewById(R.id.sicbo_bet4);
        betHundredButton = (ImageButton) this.findViewById(R.id.sicbo_bet5);
        smallLayout = (LinearLayout) this.findViewById(R.id.sicbo_small);
        bigLayout = (LinearLayout) this.findViewById(R.id.sicbo_big);
        chipView = (ImageView) this.findViewById(R.id.sicbo_chip);
        chipView.setVisibility(View.INVISIBLE);
        betAmountText = (TextView) this.findViewById(R.id.sicbo_bet_amount);
        resultLayout = (LinearLayout) this.findViewById(R.id.sicbo_result_layout);
        dice1View = (ImageView) this.findViewById(R.id.sicbo_dice_result1);
        dice2View = (ImageView) this.findViewById(R.id.sicbo_dice_result1);
        dice3View = (ImageView) this.findViewById(R.id.sicbo_dice_result1);
        rollButton = (ImageButton) this.findViewById(R.id.sicbo_roll);
        clearButton = (ImageButton) this.findViewById(R.id.sicbo_clear);
        cupView = (ImageView) this.findViewById(R.id.sicbo_gu);
        accountText = (TextView) this.findViewById(R.id.sicbo_account);
        backButton = (Button) findViewById(R.id.sicbo_back);
        infoButton = (Button) findViewById(R.id.sicbo_info);
        rechargeButton = (ImageButton) this.findViewById(R.id.sicbo_plus);
        tipsCloseButton = (ImageButton) this.findViewById(R.id.sicbo_tips_close);
        tipsLayout = (RelativeLayout) this.findViewById(R.id.sicbo_tips);
        dice1View = (ImageView) this.findViewById(R.id.sicbo_dice_result1);
        dice2View = (ImageView) this.findViewById(R.id.sicbo_dice_result2);
        dice3View = (ImageView) this.findViewById(R.id.sicbo_dice_result3);
        winContentText = (TextView) this.findViewById(R.id.sicbo_win_content);
        winTipsLayout = (RelativeLayout) this.findViewById(R.id.sicbo_win_tips);
        winCloseButton = (ImageButton) this.findViewById(R.id.sicbo_win_close);
        winImage = (ImageView) this.findViewById(R.id.sicbo_win_img);
        winMoneyText = (TextView) this.findViewById(R.id.sicbo_win_money);
        rootLayout = (RelativeLayout) this.findViewById(R.id.sicbo_layout);
    }

    /**
     * Needs the views and adapters from bindViews.
     */
    private void setupListeners() {
        setupChipListeners();
        setupTableListeners();
        setupButtonListeners();
    }

    /**
     * Each chip button passes its level and value to selectChip and then sets its own highlighted
     * image; the levels 1 to 5 match the cases in setChipBackground.
     */
    private void setupChipListeners() {
        betTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChip(betTwoButton, 1, 2);
                betTwoButton.setBackgroundResource(R.mipmap.bet_two_choose);
            }
        });
        betFiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChip(betFiveButton, 2, 5);
                betFiveButton.setBackgroundResource(R.mipmap.bet_five_choose);
            }
        });
        betTenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChip(betTenButton, 3, 10);
                betTenButton.setBackgroundResource(R.mipmap.bet_ten_choose);
            }
        });
        betFiftyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChip(betFiftyButton, 4, 50);
                betFiftyButton.setBackgroundResource(R.mipmap.bet_fifty_choose);
            }
        });
        betHundredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChip(betHundredButton, 5, 100);
                betHundredButton.setBackgroundResource(R.mipmap.bet_handred_choose);
            }
        });
    }

    /**
     * Each handler increments its cell's count before placeBet, so the first chip on a cell gets
     * stack index 1 and sits 1 dp below the base position.
     */
    private void setupTableListeners() {
        smallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betCounts[0][0] += 1;
                placeBet(smallLayout, 0, "small", payouts[0], betCounts[0][0]);
            }
        });
        bigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betCounts[1][1] += 1;
                placeBet(v, 1, "big", payouts[1], betCounts[1][1]);
            }
        });
        topAdapter.setOnItemClickListener(new SicboTopAdaper.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                betCounts[2][position] += 1;
                // Specific triples use level 5 and symbols "1" to "6" from their grid position.
                placeBet(view, 5, position + 1 + "", payouts[5], betCounts[2][position]);
            }
        });
        anyTripleAdapter.setOnItemClickListener(new SicboSecondAdaper.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                betCounts[3][position] += 1;
                // Any-triple bets share the single symbol "full". The chip target is the whole
                // row, so every chip lands at the row's centre whichever item was tapped.
                placeBet(secondRecycler, 4, "full", payouts[4], betCounts[3][position]);
            }
        });
        sumAdapter.setOnItemClickListener(new SicboThirdAdaper.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                betCounts[4][position] += 1;
                // The symbol is the sum itself, e.g. position 5 holds 9, so it is sent as "9".
                placeBet(view, 3, sumItems.get(position).getNumber() + "", payouts[3], betCounts[4][position]);
            }
        });
        lowDoubleAdapter.setOnItemClickListener(new SicboForthAdaper.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                betCounts[5][position] += 1;
                // Low doubles are faces 1 to 3, so position 0 gives symbol "1".
                placeBet(view, 2, position + 1 + "", payouts[2], betCounts[5][position]);
            }
        });
        highDoubleAdapter.setOnItemClickListener(new SicboForthAdaper.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                betCounts[6][position] += 1;
                // High doubles add 4, so their symbols continue as "4" to "6" under the same level
                // 2 as the low row, and placeBet merges matching taps from both rows.
                placeBet(view, 2, position + 4 + "", payouts[2], betCounts[6][position]);
            }
        });
    }

    private void setupButtonListeners() {
        tipsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsLayout.setVisibility(View.GONE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tips panel drops in from 500 px above its place over one second.
                tipsLayout.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(tipsLayout, "translationY", -500, 0);
                animator.setDuration(1000);
                animator.start();
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SicboActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });

        // Clears the bet state and chips, then restores the board so earlier win highlights
        // disappear.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundMusic.getInstance(SicboActivity.this).playBackgroundMusic("audio_button_click.ogg", false);
                BackgroundMusic.getInstance(SicboActivity.this).onFinish("bgm.ogg", true);
                resetBets();
                resetBoard();
            }
        });
        rollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundMusic.getInstance(SicboActivity.this).playBackgroundMusic("audio_button_click.ogg", false);
                // A new roll needs a stake and no round still marked as rolling. The balance check
                // compares against the whole stake before anything is sent.
                if (totalBet > 0&&!isRolling) {
                    if(balance<totalBet){
                        Toast.makeText(MyApplication.getContext(),"Account amount is insufficient, please recharge!",Toast.LENGTH_SHORT).show();
                    }else {
                        // isRolling is set before the order is sent so the roll button's next
                        // press takes the clearing branch below instead of sending again.
                        isRolling = true;
                        submitOrder();
                        BackgroundMusic.getInstance(SicboActivity.this).onFinish("audio_diceshake.ogg", true);
                        rollButton.setEnabled(false);
                        clearButton.setEnabled(false);
                        // The stake is taken from the shown balance as soon as the roll starts.
                        // Winnings are added back only when the result is revealed; an order that
                        // fails or is refused gives the stake back.
                        balance -= totalBet;
                        accountText.setText("$" + balance);
                        resultLayout.setVisibility(View.GONE);
                        cupView.setVisibility(View.VISIBLE);
                        cupView.bringToFront();
                        // The repeat count of 5 gives six one-second turns, so the cup spins about
                        // six seconds before its end handler checks for a result.
                        diceRotateAnimator = ObjectAnimator.ofFloat(cupView, "rotation", new float[]{0.0f, 360.0f});
                        diceRotateAnimator.setDuration(1000);
                        diceRotateAnimator.setRepeatCount(5);
                        diceRotateAnimator.start();
                        // The listener is attached right after start, which is fine because the
                        // end event comes only after the six turns.
                        diceRotateAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                BackgroundMusic.getInstance(SicboActivity.this).playBackgroundMusic("audio_diceopen.ogg", false);
                                // Each end of a spin cycle checks resultState. 0 means no reply
                                // yet, so the spin restarts for another six turns; 1 reveals the
                                // roll; 3 hides the cup and shows errorMessage; 2 is handled by
                                // submitOrder's failure path.
                                if(resultState ==0) {
                                    diceRotateAnimator.start();
                                }else if(resultState ==1) {
                                    // Reset at once so the next roll's cup keeps spinning until
                                    // its own reply sets the state again.
                                    resultState = 0;
                                    resultLayout.setVisibility(View.VISIBLE);
                                    cupView.setVisibility(View.GONE);
                                    resultLayout.bringToFront();
                                    setDiceBackground(Integer.parseInt(diceResults[0]), dice1View);
                                    setDiceBackground(Integer.parseInt(diceResults[1]), dice2View);
                                    setDiceBackground(Integer.parseInt(diceResults[2]), dice3View);
                                    SicboTopItem sicboTopItem = new SicboTopItem();
                                    sicboTopItem.setImg1Id(getDiceResId(Integer.parseInt(diceResults[0])));
                                    sicboTopItem.setImg2Id(getDiceResId(Integer.parseInt(diceResults[1])));
                                    sicboTopItem.setImg3Id(getDiceResId(Integer.parseInt(diceResults[2])));
                                    // The newest roll goes first in the history list.
                                    historyItems.add(0,sicboTopItem);
                                    historyAdapter.notifyDataSetChanged();
                                    // The stake was taken when the roll started, so adding the
                                    // winnings now gives the final balance, which animateWinPrize
                                    // writes to accountText when the prize text lands.
                                    balance += winnings;
                                    // Marks the winning areas; they stay marked until resetBoard
                                    // runs from the clear button or the next roll press.
                                    highlightWinningBets(resultBatches);
                                    if (winnings > 0) {
                                        winContentText.setVisibility(View.VISIBLE);
                                        winImage.setBackgroundResource(R.mipmap.sicbo_win);
                                        winContentText.setText("You Win $" + winnings);
                                    } else {
                                        winContentText.setVisibility(View.GONE);
                                        winImage.setBackgroundResource(R.mipmap.sicbo_lose);
                                    }
                                    winTipsLayout.setVisibility(View.VISIBLE);
                                    winTipsLayout.bringToFront();
                                    animateWinPrize(winTipsLayout, winMoneyText, accountText, winnings, balance);
                                    // Cleared after the animation gets its copy, since submitOrder
                                    // adds the next reply's prizes to this field.
                                    winnings = 0;
                                }else if(resultState ==3){
                                    cupView.setVisibility(View.GONE);
                                    Toast.makeText(MyApplication.getContext(),errorMessage,Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }else if (isRolling) {
                    resetBets();
                    resetBoard();
                    Toast.makeText(SicboActivity.this,"Please bet first",Toast.LENGTH_SHORT).show();
                    BackgroundMusic.getInstance(SicboActivity.this).onFinish("bgm.ogg", true);
                }else {
                    Toast.makeText(SicboActivity.this,"Please bet first",Toast.LENGTH_SHORT).show();
                    BackgroundMusic.getInstance(SicboActivity.this).onFinish("bgm.ogg", true);
                }
            }
        });
        // Closing the result dialog is what re-enables roll and clear after a reveal, so a new
        // round cannot start while the dialog is open.
        winCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                winTipsLayout.setVisibility(View.GONE);
                rollButton.setEnabled(true);
                clearButton.setEnabled(true);
            }
        });
    }

    /**
     * Builds the request for the account and history calls: a head with the current time as
     * "yyyy-MM-dd HH:mm:ss", language "EN", the global token and an empty device number, and a
     * body holding the global username with the game batch as nickname. Gson turns the whole thing
     * into JSON.
     */
    private String buildAccountRequestJson(){
        HttpRequest httpRequest=new HttpRequest();
        RequestHead requestHead=new RequestHead();
        RequestBody requestBody=new RequestBody();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date=dateFormat.format(new Date());
        requestHead.setDate(date);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        User user=new User();
        user.setUsername(GlobalName.username);
        user.setNickname(game.getBatch());
        requestBody.setRequestData(user);
        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson=new Gson();
        String jsonString=gson.toJson(httpRequest);
        return jsonString;
    }
    /**
     * Posts the account request and, when the reply's result code matches, stores the cash value
     * in balance and shows it. Failures and other result codes only show a toast.
     */
    private void fetchAccount() {
        String jsonString = buildAccountRequestJson() ;
        String url=GlobalName.meUrl;
        HttpUtil.getInstance().sendPostRequest(url,jsonString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on its own thread, so the toast goes through the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                Toast.makeText(MyApplication.getContext(), "can not connect server",Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                        Log.e("Tag","success");
                        // The body can be read only once, so the text is kept in tempStr for both
                        // logging and parsing.
                        String tempStr=response.body().string();
                        Log.e("tag",tempStr);
                        try {
                            JSONObject jsonObject=new JSONObject(tempStr);
                            Log.e("repsonseBody",jsonObject.getString("responseBody"));
                            // responseHead and responseBody are each read as text and parsed again
                            // as JSON objects; the head is parsed but not used further.
                            JSONObject responseHeadObject=new JSONObject(jsonObject.getString("responseHead"));
                            final JSONObject responseBodyObject=new JSONObject(jsonObject.getString("responseBody"));
                            Log.e("responseCode",responseBodyObject.getString("resultCode")+""+responseBodyObject.getString("resultCode").equals("S00001"));
                            // The branch that reads resultData runs only when resultCode equals
                            // "S00001"; any other code shows the server's resultMessage instead.
                            if(responseBodyObject.getString("resultCode").compareTo("S00001")==0){
                                JSONObject temp=new JSONObject(responseBodyObject.getString("resultData"));
                                JSONObject account=new JSONObject(temp.getString("account"));
                                // The cash value comes as text inside resultData.account and is
                                // parsed as an int; the view is updated on the UI thread.
                                balance=Integer.parseInt(account.getString("cash"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        accountText.setText("$"+balance);
                                    }
                                });
                            }else{
                                Log.e("repsonseBody",jsonObject.getString("responseBody"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(MyApplication.getContext(),responseBodyObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
            }
        });
    }

    /**
     * Same head as the account request. The body carries an order with totalBet as amount, the
     * game batch and the username, plus the current bets list; it must be built before resetBets
     * clears those fields.
     */
    private String buildOrderRequestJson(){
        HttpRequest httpRequest=new HttpRequest();
        RequestHead requestHead=new RequestHead();
        RequestBody requestBody=new RequestBody();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date=dateFormat.format(new Date());
        requestHead.setDate(date);
        requestHead.setLag("EN");
        requestHead.setToken(GlobalName.token);
        requestHead.setDeviceNum("");
        SicboOrder sicboOrder=new SicboOrder();
        Order order=new Order();
        order.setAmout(totalBet);
        order.setBatch(game.getBatch());
        order.setUsername(GlobalName.username);
        sicboOrder.setOrder(order);
        sicboOrder.setBetList(bets);
        requestBody.setRequestData(sicboOrder);

        httpRequest.setRequestBody(requestBody);
        httpRequest.setRequestHead(requestHead);
        Gson gson=new Gson();
        String jsonString=gson.toJson(httpRequest);
        return jsonString;
    }

    /**
     * Sends the order and turns the reply into resultState for the cup's end handler. Network
     * failure and a refused order both give the stake back and re-enable the buttons; an empty
     * result list only re-enables them.
     */
    private void submitOrder() {
        String jsonString = buildOrderRequestJson() ;
        String url=GlobalName.sicboDiceUrl;
        // the stake the roll takes from the shown balance, given back when no order is placed
        final int stake=totalBet;
        HttpUtil.getInstance().sendPostRequest(url,jsonString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Set before the UI post, so when end() fires the cup's end listener it finds
                // state 2 and takes none of its branches, leaving the cup where it stopped.
                resultState=2;
                // The animator and the views belong to the UI thread, so the rest runs there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                if(diceRotateAnimator!=null) {
                    diceRotateAnimator.end();
                }
                Toast.makeText(MyApplication.getContext(), "can not connect server",Toast.LENGTH_LONG).show();
                clearButton.setEnabled(true);
                rollButton.setEnabled(true);
                balance+=stake;
                accountText.setText("$"+balance);
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                    Log.e("Tag","success");
                    String tempStr=response.body().string();
                    Log.e("tag",tempStr);
                    try {
                        JSONObject jsonObject=new JSONObject(tempStr);
                        Log.e("repsonseBody",jsonObject.getString("responseBody"));
                        JSONObject responseHeadObject=new JSONObject(jsonObject.getString("responseHead"));
                        final JSONObject responseBodyObject=new JSONObject(jsonObject.getString("responseBody"));
                        Log.e("responseCode",responseBodyObject.getString("resultCode")+""+responseBodyObject.getString("resultCode").equals("S00001"));
                        // A matching code means resultData is a JSON array of result rows.
                        if(responseBodyObject.getString("resultCode").compareTo("S00001")==0){
                            JSONArray array=new JSONArray(responseBodyObject.getString("resultData"));
                            if(array.length()>0){
                                // Prizes from every row are added together, but diceResults and
                                // resultBatches are overwritten on each pass, so the last row's
                                // dice and batches are the ones shown.
                                for(int i=0;i<array.length();i++){
                                    JSONObject temp=(JSONObject) array.get(i);
                                    winnings+=Integer.parseInt(temp.getString("prize"));
                                    diceResults=temp.getString("instruction").split(",");
                                    resultBatches=temp.getString("batch").split(",");
                                }
                                // Set only after diceResults and resultBatches are filled, so the
                                // end handler never sees state 1 with an older round's dice.
                                resultState=1;
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearButton.setEnabled(true);
                                        rollButton.setEnabled(true);
                                    }
                                });

                                // An empty result list is shown as "System error!" through state
                                // 3.
                                resultState=3;
                                errorMessage="System error!";
                            }
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearButton.setEnabled(true);
                                    rollButton.setEnabled(true);
                                    balance+=stake;
                                    accountText.setText("$"+balance);
                                }
                            });
                            Log.e("repsonseBody",jsonObject.getString("responseBody"));
                            // The refund above and this error state both apply to a refused order;
                            // the cup handler then hides the cup and shows resultMessage.
                            resultState=3;
                            errorMessage=responseBodyObject.getString("resultMessage");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Reuses the account request body and, when the result code matches, appends one history item
     * per row, mapping its three face values to dice images.
     */
    private void loadHistory(){
        String jsonString = buildAccountRequestJson() ;
        String url=GlobalName.sicboHistoryUrl;
        HttpUtil.getInstance().sendPostRequest(url,jsonString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on its own thread, so the toast goes through the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                Toast.makeText(MyApplication.getContext(), "can not connect server",Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                    Log.e("Tag","success");
                    String tempStr=response.body().string();
                    Log.e("tag",tempStr);
                    try {
                        JSONObject jsonObject=new JSONObject(tempStr);
                        Log.e("repsonseBody",jsonObject.getString("responseBody"));
                        JSONObject responseHeadObject=new JSONObject(jsonObject.getString("responseHead"));
                        final JSONObject responseBodyObject=new JSONObject(jsonObject.getString("responseBody"));
                        Log.e("responseCode",responseBodyObject.getString("resultCode")+""+responseBodyObject.getString("resultCode").equals("S00001"));
                        if(responseBodyObject.getString("resultCode").compareTo("S00001")==0){
                            // Unlike submitOrder, resultData is read directly as an array here
                            // rather than parsed from text.
                            JSONArray array=responseBodyObject.getJSONArray("resultData");
                            if(array.length()>0){
                                for(int i=0;i<array.length();i++){
                                    JSONObject temp=(JSONObject) array.get(i);
                                    SicboTopItem sicboTopItem = new SicboTopItem();
                                    int img1Id=temp.getInt("img1Id");
                                    int img2Id=temp.getInt("img2Id");
                                    int img3Id=temp.getInt("img3Id");
                                    // Face values come as ints 1 to 6; getDiceResId turns each
                                    // into its dice drawable.
                                    sicboTopItem.setImg1Id(getDiceResId(img1Id));
                                    sicboTopItem.setImg2Id(getDiceResId(img2Id));
                                    sicboTopItem.setImg3Id(getDiceResId(img3Id));
                                    historyItems.add(sicboTopItem);
                                }
                            }
                            // Notified even when the array is empty; the change reaches the list
                            // on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    historyAdapter.notifyDataSetChanged();
                                }
                            });
                        }else{
                            Log.e("repsonseBody",jsonObject.getString("responseBody"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(MyApplication.getContext(),responseBodyObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Puts all round state back to its start: no bets, no chip selected, zero total, cleared stack
     * counts and positions, plain chip buttons, hidden dice, and every placed chip removed. It
     * also clears isRolling, which lets the next roll press send a new order.
     */
    private void resetBets() {
        bets.clear();
        isRolling = false;
        selectedLevel = 0;
        chipAmount = 0;
        totalBet = 0;
        betAmountText.setText("$0");
        chipPos[0] = 0;
        chipPos[1] = 0;
        viewPos[0] = 0;
        viewPos[1] = 0;
        chipViewPos[0] = 0;
        chipViewPos[1] = 0;
        // Zeroing every cell restarts chip stacking at the base position for the next round.
        for (int i = 0; i < betCounts.length; i++) {
            for (int j = 0; j < betCounts[i].length; j++) {
                betCounts[i][j] = 0;
            }
        }
        chipStartX = 0;
        chipStartY = 0;
        chipMoveX = 0;
        chipMoveY = 0;
        betTwoButton.setBackgroundResource(R.mipmap.bet_two);
        betFiveButton.setBackgroundResource(R.mipmap.bet_five);
        betTenButton.setBackgroundResource(R.mipmap.bet_ten);
        betFiftyButton.setBackgroundResource(R.mipmap.bet_fifty);
        betHundredButton.setBackgroundResource(R.mipmap.bet_handred);
        // Hides the last roll's dice so the board is ready for new bets.
        if(resultLayout.getVisibility()==View.VISIBLE){
            resultLayout.setVisibility(View.GONE);
        }
        // Each placed chip loses its background and is taken off rootLayout through
        // removeChipView.
        for(ImageView chipView:chipViews){
            chipView.setBackgroundResource(0);
            removeChipView(chipView);
        }
    }
    /**
     * The dialog drops in over 1000 ms; then, for a win, the "+amount" text flies to the balance
     * text over 2000 ms while shrinking.
     */
    public void animateWinPrize(View startView, TextView startTextView, TextView endTextView, int winAmount, int newBalance) {
        // startView is the result dialog, dropped in from 600 px above.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(startView, "translationY", -600, 0);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a win flies the prize text; a loss just restarts the room music.
                if(winAmount>0) {
                    BackgroundMusic.getInstance(SicboActivity.this).playBackgroundMusic("win_add.ogg", false);
                    BackgroundMusic.getInstance(SicboActivity.this).onFinish("dice_room_bgm.ogg", true);
                    String strText = "+" + winAmount;
                    startTextView.setText(strText);
                    startTextView.setVisibility(View.VISIBLE);
                    startTextView.getLocationOnScreen(winStartPos);
                    endTextView.getLocationOnScreen(winEndPos);
                    Log.e("start", winStartPos[0] + " " + winStartPos[1]);
                    Log.e("end", winEndPos[0] + " " + winEndPos[1]);
                    // Later wins would measure the text while it still carries the previous
                    // flight's translation, so the first measured offset is kept and reused; each
                    // flight's animators start from 0, which resets the translation.
                    if(!deltaInitialized){
                        winDeltaPos[0]=winEndPos[0]-winStartPos[0];
                        winDeltaPos[1]=winEndPos[1]-winStartPos[1];
                        deltaInitialized=true;
                    }
                    List<Animator> animators = new ArrayList<Animator>();
                    // Over two seconds the text fades from full to 0.7, moves by the stored offset
                    // and shrinks from 1.5 to 0.5 scale.
                    ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(startTextView, "alpha",1.5f,0.7f);
                    animatorAlpha.setDuration(2000);
                    animatorAlpha.start();
                    animators.add(animatorAlpha);
                    ObjectAnimator animatorTY = ObjectAnimator.ofFloat(startTextView, "translationY", 0,winDeltaPos[1]);
                    animatorTY.setDuration(2000);
                    animatorTY.start();
                    animators.add(animatorTY);
                    ObjectAnimator animatorTX = ObjectAnimator.ofFloat(startTextView, "translationX", 0,winDeltaPos[0]);
                    animatorTX.setDuration(2000);
                    animatorTX.start();
                    animators.add(animatorTX);
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(startTextView, "scaleX", 1.5f, 0.5f);
                    animatorX.setDuration(2000);
                    animatorX.start();
                    animators.add(animatorX);
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(startTextView, "scaleY", 1.5f, 0.5f);
                    animatorY.setDuration(2000);
                    animatorY.start();
                    // When the flight ends the balance text shows newBalance and the flying text
                    // is hidden; until then accountText keeps the balance shown at the roll.
                    animatorY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            String strText = "$" + newBalance;
                            endTextView.setText(strText);
                            startTextView.setVisibility(View.INVISIBLE);
                        }
                    });
                    animators.add(animatorY);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animators);
                    animatorSet.start();
                }else{
                    BackgroundMusic.getInstance(SicboActivity.this).playBackgroundMusic("dice_room_bgm.ogg", true);
                }
            }
        });
    }

    /**
     * Recycles the bitmap behind the view's image drawable if it has one and it is not yet
     * recycled, asks for garbage collection, then removes the view from rootLayout. A null view is
     * ignored.
     */
    public void removeChipView(ImageView chipView){
        if(chipView!=null){
            Drawable drawable=chipView.getDrawable();
            if(drawable!=null){
                if(drawable instanceof BitmapDrawable){
                    Bitmap bitmap=((BitmapDrawable) drawable).getBitmap();
                    if(bitmap!=null){
                        if(!bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                    }
                }
            }
            System.gc();
            rootLayout.removeView(chipView);
        }
    }

    /**
     * Each batch id is a betting level from the reply; small, big and any triple highlight their
     * whole area, while sums, doubles and triples mark one item using the dice in diceResults.
     */
    public void highlightWinningBets(String[] batches){
        for(String batch:batches) {
            // Empty pieces are skipped, e.g. splitting an empty batch string gives one empty
            // string and nothing is highlighted.
            if(batch!=null&&batch.length()>0) {
                int batchId=Integer.parseInt(batch);
                if (batchId == 0) {
                    smallLayout.setBackgroundResource(R.drawable.bg_sicbo_win);
                } else if (batchId == 1) {
                    bigLayout.setBackgroundResource(R.drawable.bg_sicbo_win);
                } else if (batchId == 4) {
                    secondRecycler.setBackgroundResource(R.drawable.bg_sicbo_win);
                } else if (batchId == 3) {
                    // The winning total picks its cell: dice 2, 2, 5 give 9, which is at index 5.
                    int sum = Integer.parseInt(diceResults[0]) + Integer.parseInt(diceResults[1]) + Integer.parseInt(diceResults[2]);
                    sumItems.get(sum - 4).setWin(true);
                    sumAdapter.notifyDataSetChanged();
                } else if (batchId == 2) {
                    // Pairs are checked in the order first-second, first-third, second-third, and
                    // only the first match is marked. For 3, 5, 3 the second check finds face 3,
                    // index 2 of the low row; a triple always matches the first pair.
                    if (Integer.parseInt(diceResults[0]) == Integer.parseInt(diceResults[1])) {
                        int resultId = Integer.parseInt(diceResults[0]);
                        if (resultId <= 3) {
                            lowDoubleItems.get(resultId - 1).setWin(true);
                            lowDoubleAdapter.notifyDataSetChanged();
                        } else {
                            highDoubleItems.get(resultId - 4).setWin(true);
                            highDoubleAdapter.notifyDataSetChanged();
                        }
                    } else if (Integer.parseInt(diceResults[0]) == Integer.parseInt(diceResults[2])) {
                        int resultId = Integer.parseInt(diceResults[0]);
                        if (resultId <= 3) {
                            lowDoubleItems.get(resultId - 1).setWin(true);
                            lowDoubleAdapter.notifyDataSetChanged();
                        } else {
                            highDoubleItems.get(resultId - 4).setWin(true);
                            highDoubleAdapter.notifyDataSetChanged();
                        }
                    } else if (Integer.parseInt(diceResults[1]) == Integer.parseInt(diceResults[2])) {
                        int resultId = Integer.parseInt(diceResults[1]);
                        if (resultId <= 3) {
                            lowDoubleItems.get(resultId - 1).setWin(true);
                            lowDoubleAdapter.notifyDataSetChanged();
                        } else {
                            highDoubleItems.get(resultId - 4).setWin(true);
                            highDoubleAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (batchId == 5) {
                    // A specific triple has three equal dice, so the first die alone picks the
                    // winning cell, e.g. face 6 at index 5.
                    int resultId = Integer.parseInt(diceResults[0]);
                    tripleItems.get(resultId - 1).setWin(true);
                    topAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Gives the board fresh, unhighlighted items and restores the small, big and any-triple
     * backgrounds, undoing highlightWinningBets. The history column is not touched.
     */
    public void resetBoard() {
        initBetItems();
        smallLayout.setBackgroundResource(R.drawable.bg_sicbo_line_topleft);
        bigLayout.setBackgroundResource(R.drawable.bg_sicbo_line_topright);
        topAdapter.notifyDataSetChanged();
        secondRecycler.setBackgroundResource(R.drawable.bg_sicbo_line);
        sumAdapter.notifyDataSetChanged();
        lowDoubleAdapter.notifyDataSetChanged();
        highDoubleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and fullscreen settings are applied before setContentView, as window features must
        // be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sicbo);
        // Order matters: game must be loaded before the account and history requests read its
        // batch, and views must be bound before listeners are set.
        loadGameFromIntent();
        initBetItems();
        bindViews();
        setupListeners();
        fetchAccount();
        loadHistory();
        // The guide is shown while the stored flag is set, and the flag is saved as false below,
        // so it appears only on the first visit.
        if(RememberUtil.getInstance().getUserGuide(this)){
            guideView = (UserGuideView) findViewById(R.id.guideView);
            guideView.setTouchOutsideDismiss(false);
            guideView.setVisibility(View.VISIBLE);
            // A LinkedHashMap keeps the three targets in insertion order: chip button, small area,
            // then roll button.
            LinkedHashMap<View, Integer> hashMap = new LinkedHashMap<View, Integer>();
            hashMap.put(betTwoButton, R.mipmap.tip_view_first); // 第一个引导图片
            hashMap.put(smallLayout, R.mipmap.tip_view_second); // 第二个引导图片
            hashMap.put(rollButton, R.mipmap.tip_view_third); // 第三个引导图片
            guideView.setStatusBarHeight(com.zhl.userguideview.MeasureUtil.getStatusBarHeight(this)); // 设置状态栏高度
            guideView.setArrowUpLeftMoveX(0); // 增量调整箭头上leftMagin
            guideView.setHighLightView(hashMap); // 初始化要高亮框出的控件
            RememberUtil.getInstance().saveUserGuide(this,false);
    }
    }

}
