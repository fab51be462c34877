/*
 * Binds one cell of a multi-image answer grid and turns taps into selection changes that respect
 * the question's answer limit. refreshData takes the cell's statement response and the parent
 * statement. It loads the first media file's image with Glide, or shows a placeholder, adds text
 * for the image-with-text question type, then paints the selection state through refreshResponse.
 * Taps go to clickedElement, which asks the fragment to select or unselect and then has the
 * adapter refresh every visible cell, because blocking and fading depend on the total YES count
 * across the parent's inner statements. refreshData must run before any tap, since counting and
 * limits read mainStatement and statementResponse.
 */
package com.zenrolia.mediktor.evaluatorlib.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiImageAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.StatementDescriptionWebViewActivity;
import com.zenrolia.mediktor.mediktorui.utils.CombinedImageLoaderListener;

import java.util.Iterator;

public class MultiImageViewHolders extends RecyclerView.ViewHolder {
    /**
     * Response last painted by refreshResponse; the highlight colors are only repainted when the
     * current response differs from it.
     */
    protected Object lastResponse;

    /**
     * Largest line count this holder has seen for its text; shorter texts are padded up to it.
     */
    private int textlines = 0;

    /**
     * Media URL of the last image this holder started loading.
     */
    protected String loadedImageUrl = null;

    public RelativeLayout relative;

    public FrameLayout background;

    public FrameLayout itempadding;

    public FrameLayout itemselected;

    public ImageView infobutton;

    public ImageView image;

    public View blockingLayer;

    public ProgressBar progressBar;

    public TextView textQuestion;

    /**
     * This cell's own response, whose YES state drives the selected look.
     */
    protected StatementResponseVO statementResponse;

    /**
     * Parent statement: its inner statement list holds the response of every cell, and its
     * multi-answer count caps how many can be YES.
     */
    protected StatementVO mainStatement;

    protected MultiImageAdapter adapter;

    protected Context context;

    protected MultiImageAnswerStatementInputFragment fragment;

    /**
     * Looks up the cell's views and starts with both highlight layers transparent. The image and
     * the text share the same selection toggle, and the info icon opens the description page.
     */
    public MultiImageViewHolders(View itemView, Context context, MultiImageAdapter adapter, MultiImageAnswerStatementInputFragment fragment) {
        super(itemView);
        this.adapter = adapter;
        this.context = context;
        this.fragment = fragment;

        this.relative = itemView.findViewById(R.id.grid_relative_view);
        this.background = itemView.findViewById(R.id.grid_item_selected_background);
        this.itemselected = itemView.findViewById(R.id.grid_item_selected);
        this.itempadding = itemView.findViewById(R.id.grid_item_padding);
        this.image = itemView.findViewById(R.id.grid_item_image);
        this.infobutton = itemView.findViewById(R.id.grid_info_button);
        this.progressBar = itemView.findViewById(R.id.grid_progress_bar);
        this.textQuestion = itemView.findViewById(R.id.grid_text_question);
        this.blockingLayer = itemView.findViewById(R.id.blockingLayer);

        this.itemselected.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparentAndroid));
        this.background.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparentAndroid));
        this.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiImageViewHolders.this.clickedElement();
            }
        });
        this.textQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiImageViewHolders.this.clickedElement();
            }
        });
        this.infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiImageViewHolders.this.openInfo();
            }
        });
    }

    public int getMaxHeight() {
        return 0;
    }

    /**
     * Shows the extended description of the statement last bound by refreshData.
     */
    public void openInfo() {
        this.openWebView(this.statementResponse);
    }

    /**
     * Does nothing when there is no current activity. The statement must be non-null. The start
     * goes through the current activity.
     */
    private void openWebView(StatementResponseVO statementResponseVO) {
        Activity currentActivity = MediktorApp.getInstance().getCurrentActivity();
        if (currentActivity == null) return;
        Intent intent = new Intent(currentActivity, MediktorApp.getInstance().getExtendedClass(StatementDescriptionWebViewActivity.class));
        intent.putExtra("title", statementResponseVO.getStatement().getDescriptionShort());
        intent.putExtra("body", statementResponseVO.getStatement().getDescriptionExtended());
        currentActivity.startActivity(intent);
    }

    /**
     * Asks the adapter to refresh each inner statement's cell by id. A single selection change
     * alters the YES count, so every visible cell must recheck its blocking layer and fading.
     */
    public void refreshAllVisibleViews() {
        for (int n = 0; n < this.mainStatement.getInnerStatementList().size(); n++) {
            StatementResponseVO stateRes = this.mainStatement.getInnerStatementList().get(n);
            this.adapter.refreshIfVisible(stateRes.getStatement().getStatementId());
        }
    }

    /**
     * Toggles this cell. An image that is already selected is always unselected. An unselected one
     * is selected only while the limit allows it: a null or 0 limit means no limit, a limit of 1
     * swaps the current answer, and any other limit n refuses the tap once n cells are YES. For
     * example, with a limit of 3, a tap while 2 cells are YES selects this one, while with 3 it is
     * ignored.
     */
    public void clickedElement() {
        if (!this.image.isSelected()) {
            boolean selectAllowed = true;
            Integer maxSel = this.getMaxSelected();
            if (maxSel != null && this.getMaxSelected().intValue() == 1) {
                // With a limit of 1 and nothing selected yet, selectAllowed stays true. More than
                // one YES with this limit makes the tap ignored.
                if (this.getSelectedNum() >= this.getMaxSelected().intValue()) {
                    if (this.getSelectedNum() == this.getMaxSelected().intValue()) {
                        // Single choice: deselect the current answer before selecting the new one
                        Iterator<StatementResponseVO> iterator = this.mainStatement.getInnerStatementList().iterator();
                        // This cell is not selected, so unselecting every YES clears only the
                        // previous choice, and its cell is refreshed at once.
                        while (iterator.hasNext()) {
                            StatementResponseVO sRes = iterator.next();
                            if ((sRes.getResponse() != null) && sRes.getResponse().equals(StatementResponseEnum.YES)) {
                                this.fragment.imageUnClicked(sRes);
                                this.adapter.refreshIfVisible(sRes.getStatement().getStatementId());
                            }
                        }
                    } else {
                        selectAllowed = false;
                    }
                }
            } else if ((this.getMaxSelected() != null && this.getMaxSelected().intValue() != 0 && this.getSelectedNum() < this.getMaxSelected().intValue()) || (this.getMaxSelected() == null || this.getMaxSelected().intValue() == 0)) {
                selectAllowed = true;
            } else {
                selectAllowed = false;
            }
            if (selectAllowed) {
                this.fragment.imageClicked(this.statementResponse);
                // Repaints this cell from its response right after the fragment call; the other
                // cells follow through refreshAllVisibleViews.
                this.refreshResponse();

                this.refreshAllVisibleViews();
            }
        } else {
            this.fragment.imageUnClicked(this.statementResponse);
            this.refreshResponse();
            this.refreshAllVisibleViews();
        }
    }

    /**
     * Image loading and text measurement run only when the statement or the parent statement
     * changed, so binding the same item again only repaints the selection and the fading.
     */
    public void refreshData(StatementResponseVO stResponse, StatementVO mainStatementVO) {
        if ((this.statementResponse == null) || (!this.statementResponse.getStatement().equals(stResponse.getStatement())) || (this.mainStatement == null) || (!this.mainStatement.equals(mainStatementVO))) {
            this.statementResponse = stResponse;
            this.mainStatement = mainStatementVO;
            // Cancels any earlier Glide load into this view, so a recycled cell doesn't show the
            // previous statement's image.
            Glide.with(itemView).clear(this.image);
            // The info icon starts hidden. It is shown only inside the media branch, when the
            // statement has an extended description.
            this.infobutton.setVisibility(View.GONE);
            if ((this.statementResponse.getStatement().getMediaFileVL().size() > 0) && (this.statementResponse.getStatement().getMediaFileVL().get(0) != null)) {
                if ((this.loadedImageUrl == null) || (!this.loadedImageUrl.equals(this.statementResponse.getStatement().getMediaFileVL().get(0)))) {
                    this.loadedImageUrl = statementResponse.getStatement().getMediaFileVL().get(0).getMediaURL();
                    Glide.with(this.context).load(GlobalConstants.MEDIA_URL(this.statementResponse.getStatement().getMediaFileVL().get(0).getMediaURL())).listener(new CombinedImageLoaderListener(this.progressBar)).into(this.image);
                    if ((this.statementResponse.getStatement().getHasDescriptionExtended() != null) && this.statementResponse.getStatement().getHasDescriptionExtended()) {
                        this.infobutton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // No media file: show the placeholder drawable and hide the spinner, since nothing
                // is loading.
                this.image.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.question));
                this.progressBar.setVisibility(View.GONE);
            }

            if (this.mainStatement.getQuestionType() == QuestionType.MULTI_IMAGE_TEXT.getValue()) {
                this.textQuestion.setVisibility(View.VISIBLE);
                this.textQuestion.setText(this.statementResponse.getStatement().getDescriptionShort());
                // Cells are evened out to the tallest text. A longer text raises textlines and
                // asks the adapter to rebind all cells, and a shorter one is padded with setLines.
                // For example, with textlines at 2, a 3-line text raises it to 3, and a later
                // 1-line text is set to 3 lines.
                int lines = this.getLinesCount(this.textQuestion);
                if (lines > this.textlines) {
                    this.textlines = this.textQuestion.getLineCount();

                    this.adapter.notifyDataSetChanged();
                }
                if (lines < this.textlines) {
                    this.textQuestion.setLines(this.textlines);
                }
            } else {
                this.textQuestion.setVisibility(View.GONE);
            }
        }

        this.refreshResponse();

        // When the YES count equals a limit above 1, a cell whose response is non-null and not YES
        // is drawn at half opacity. A count that differs from the limit, or a null limit, restores
        // full opacity.
        Integer maxSel = this.getMaxSelected();
        if ((maxSel != null) && (this.getSelectedNum() == this.getMaxSelected())) {
            if ((this.getMaxSelected() > 1) && (this.statementResponse.getResponse() != null) && (!this.statementResponse.getResponse().equals(StatementResponseEnum.YES))) {
                this.relative.setAlpha(0.5f);
            }
        } else {
            this.relative.setAlpha(1f);
        }

    }

    /**
     * Syncs the image's selected flag and the two highlight colors with the response, then updates
     * the blocking layer. clickedElement reads the selected flag set here to choose between
     * selecting and unselecting.
     */
    public void refreshResponse() {
        // A null last response always repaints.
        if ((this.lastResponse == null) || (!this.lastResponse.equals(this.statementResponse.getResponse()))) {
            this.lastResponse = this.statementResponse.getResponse();

            if ((this.lastResponse != null) && (this.lastResponse.equals(StatementResponseEnum.YES))) {
                this.image.setSelected(true);
                this.itemselected.setBackgroundColor(ContextCompat.getColor(this.context, R.color.NegroTransparent));
                this.background.setBackgroundColor(ContextCompat.getColor(this.context, R.color.CCSecondary));
            } else {
                this.image.setSelected(false);
                this.itemselected.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparentAndroid));
                this.background.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparentAndroid));
            }
        }
        // The blocking layer covers an unselected cell once the YES count reaches the limit. With
        // a null or 0 limit (no limit) it stays hidden.
        boolean show = false;
        if (!this.image.isSelected() && this.getMaxSelected() != null) {
            if (this.getMaxSelected().intValue() == 0 || this.getSelectedNum() < this.getMaxSelected().intValue())
                show = false;
            else show = true;
        }
        this.blockingLayer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts YES responses over all of the parent's inner statements, not only the visible cells;
     * null responses don't count. mainStatement must already be bound.
     */
    public int getSelectedNum() {
        int ret = 0;
        Iterator<StatementResponseVO> iterator = this.mainStatement.getInnerStatementList().iterator();
        while (iterator.hasNext()) {
            StatementResponseVO sRes = iterator.next();
            if ((sRes.getResponse() != null) && sRes.getResponse().equals(StatementResponseEnum.YES)) {
                ret += 1;
            }
        }
        return ret;
    }

    /**
     * Limit taken from the parent statement; the callers here treat null and 0 as no limit.
     */
    public Integer getMaxSelected() {
        return this.mainStatement.getMultiAnswerMaxCount();
    }

    public int getLinesCount(TextView txt) {
        return txt.getLineCount();
    }
}
