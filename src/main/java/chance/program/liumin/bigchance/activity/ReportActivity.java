/*
 * Shows one Report, passed in the launching Intent under the key "winner", with a list of comments
 * in a RecyclerView topped by a header layout. onCreate reads the report, seeds the shared
 * comments list and then builds the views, so the adapter is built from data that is already in
 * place. The adapter holds the same list object, so appending to it and calling
 * notifyDataSetChanged is enough to refresh the screen. When scrolling stops with the last item
 * visible, a footer is attached, two more comments are appended, and the footer is hidden three
 * seconds later.
 */
package chance.program.liumin.bigchance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.adapter.ReportDetailAdapter;
import chance.program.liumin.bigchance.entity.Comment;
import chance.program.liumin.bigchance.entity.Report;
import chance.program.liumin.bigchance.widget.FoucsLinearLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ReportDetailAdapter adapter;
    Report report;
    /**
     * Handed to the adapter by reference in initViews, so later additions here show up after a
     * notifyDataSetChanged.
     */
    List<Comment> comments = new ArrayList<>();
    ImageButton backButton;
    private void addHeaderView(RecyclerView parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_report_head,parent,false);
        adapter.setHeaderView(view);
    }

    private void addFooterView(RecyclerView parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_foot,parent,false);
        adapter.setFooterView( view);
    }

    private void loadReportFromIntent() {
        // getSerializableExtra returns null when the Intent has no "winner" extra, so report can
        // be null when the adapter receives it.
        report = (Report) getIntent().getSerializableExtra("winner");
    }

    private void addTestComments() {
        // Runs before initViews, so the two entries are already in the list when the adapter is
        // built and no notify call is needed.
        for (int i = 0; i < 2; i++) {
            Comment comment = new Comment();
            comment.setUsername("testtestetstsetetestset" + i);
            comment.setText("test comment");
            comment.setCreateDate(new Date());
            comment.setUrl("");
            comments.add(comment);
        }
    }

    private void loadMoreComments() {
        for (int i = 0; i < 2; i++) {
            Comment comment = new Comment();
            comment.setUsername("testtestetstsetetestset" + i);
            comment.setText("test comment");
            comment.setCreateDate(new Date());
            comment.setUrl("");
            comments.add(comment);
        }
        // Needed because the list was changed in place and the adapter is not told of the change
        // any other way.
        adapter.notifyDataSetChanged();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // This runs on the main thread 3000 ms later and hides the loading footer.
                adapter.setFooterViewGone(adapter.getFooterView());
            }
        }, 3000);

    }

    private void initViews() {
        backButton = findViewById(R.id.report_detail_back);
        recyclerView = findViewById(R.id.report_view);
        final FoucsLinearLayoutManager layoutManager = new FoucsLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Needs report and comments to be set already, which the order of calls in onCreate
        // guarantees.
        adapter = new ReportDetailAdapter(this, comments,report);
        recyclerView.setAdapter(adapter);
        addHeaderView(recyclerView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Fires when the last visible position is the final index and greater than 1, so
                // at least three items are needed; with 5 items, reaching position 4 triggers it.
                // Each scroll-state change that meets this test attaches a footer and adds two
                // more comments.
                if (lastPosition + 1 == adapter.getItemCount() && lastPosition > 1) {
                    addFooterView(recyclerView);
                    loadMoreComments();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        loadReportFromIntent();
        addTestComments();
        initViews();
    }
}
