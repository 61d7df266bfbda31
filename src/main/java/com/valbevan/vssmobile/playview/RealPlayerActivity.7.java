package com.valbevan.vssmobile.playview;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.MiscUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holds the per-window views of the current grid in string-keyed maps that the setup methods below
 * rebuild. Only grids of 1, 4, 9 or 16 windows ever get entries.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    /**
     * Chooses which switch case fills the maps. Any value other than 1, 4, 9 or 16 leaves every
     * map empty after a setup call.
     */
    private int windowCount;

    /**
     * One instance is shared by all refresh buttons and tells them apart only by view id. A click
     * on a button whose id string is not a key in refreshButtonIndexes does nothing.
     */
    private class ChannelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            // The lookup key is the decimal string of the clicked view's id. The literal keys
            // stored in setupRefreshButtons must therefore spell out exactly the ids of the
            // buttons they are paired with, or the click is ignored.
            if (refreshButtonIndexes.containsKey("" + id)) {
                // Stored values run from 1 to windowCount, so the 0 passed as default lies outside
                // every stored index.
                int win_index = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get("" + id), 0);

                // The window index passed on is 1-based, matching the values stored in
                // refreshButtonIndexes.
                startPlayWindow(win_index);
            }
        }
    }

    // Keys are view ids as strings, values are 1-based window indexes; the reverse maps go the other way.
    Hashtable<String, TextView> detailTextViews2;
    HashMap<String, String> detailTextIndexes;
    HashMap<String, String> detailTextIndexReverse;
    Hashtable<String, ImageView> imageViews;
    HashMap<String, String> imageIndexes;
    HashMap<String, String> imageIndexReverse;
    Hashtable<String, ImageView> recImageViews;
    HashMap<String, String> recImageIndexes;
    HashMap<String, String> overlayKeys;
    Hashtable<String, ImageButton> errorButtons;
    HashMap<String, String> refreshButtonIndexes;
    HashMap<String, String> errorButtonKeys;

    /**
     * Rebuilds the detail text maps for the current windowCount from views under mRoot, so mRoot
     * must already hold the inflated layout. Clearing first matters when going from a larger grid
     * to a smaller one: after a 16-window call and then a 4-window call, only four entries remain.
     */
    private void setupDetailTexts(View mRoot) {
        detailTextViews2.clear();
        detailTextIndexReverse.clear();
        detailTextIndexes.clear();

        // Each smaller grid reuses the first N entries of the 16-window list. Window 3 therefore
        // keeps the same view id and index whichever grid is shown.
        switch (windowCount) {
            case 16:
                // Hashtable rejects null values. If the inflated layout lacks one of these views,
                // this put throws NullPointerException instead of storing a gap.
                detailTextViews2.put("2131297237", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put("2131297238", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put("2131297239", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put("2131297240", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews2.put("2131297241", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews2.put("2131297242", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews2.put("2131297243", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews2.put("2131297244", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews2.put("2131297245", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext09));
                detailTextViews2.put("2131297246", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext10));
                detailTextViews2.put("2131297247", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext11));
                detailTextViews2.put("2131297248", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext12));
                detailTextViews2.put("2131297249", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext13));
                detailTextViews2.put("2131297250", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext14));
                detailTextViews2.put("2131297251", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext15));
                detailTextViews2.put("2131297252", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext16));

                detailTextIndexes.put("2131297237", "" + 1);
                detailTextIndexes.put("2131297238", "" + 2);
                detailTextIndexes.put("2131297239", "" + 3);
                detailTextIndexes.put("2131297240", "" + 4);
                detailTextIndexes.put("2131297241", "" + 5);
                detailTextIndexes.put("2131297242", "" + 6);
                detailTextIndexes.put("2131297243", "" + 7);
                detailTextIndexes.put("2131297244", "" + 8);
                detailTextIndexes.put("2131297245", "" + 9);
                detailTextIndexes.put("2131297246", "" + 10);
                detailTextIndexes.put("2131297247", "" + 11);
                detailTextIndexes.put("2131297248", "" + 12);
                detailTextIndexes.put("2131297249", "" + 13);
                detailTextIndexes.put("2131297250", "" + 14);
                detailTextIndexes.put("2131297251", "" + 15);
                detailTextIndexes.put("2131297252", "" + 16);

                break;
            case 9:
                detailTextViews2.put("2131297237", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put("2131297238", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put("2131297239", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put("2131297240", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews2.put("2131297241", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews2.put("2131297242", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews2.put("2131297243", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews2.put("2131297244", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews2.put("2131297245", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext09));

                detailTextIndexes.put("2131297237", "" + 1);
                detailTextIndexes.put("2131297238", "" + 2);
                detailTextIndexes.put("2131297239", "" + 3);
                detailTextIndexes.put("2131297240", "" + 4);
                detailTextIndexes.put("2131297241", "" + 5);
                detailTextIndexes.put("2131297242", "" + 6);
                detailTextIndexes.put("2131297243", "" + 7);
                detailTextIndexes.put("2131297244", "" + 8);
                detailTextIndexes.put("2131297245", "" + 9);

                break;
            case 4:
                detailTextViews2.put("2131297237", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put("2131297238", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put("2131297239", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put("2131297240", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext04));

                detailTextIndexes.put("2131297237", "" + 1);
                detailTextIndexes.put("2131297238", "" + 2);
                detailTextIndexes.put("2131297239", "" + 3);
                detailTextIndexes.put("2131297240", "" + 4);

                break;

            // A single-window grid still uses the first entry, so index 1 stays tied to the same
            // id as in the larger grids.
            case 1:
                detailTextViews2.put("2131297237", (TextView) mRoot.findViewById(R.id.realplayer_most_detailtext01));
                detailTextIndexes.put("2131297237", "" + 1);

                break;
            // An unlisted count leaves all three maps empty, and the reverse loop below then adds
            // nothing.
            default:
                break;
        }

        // Indexes are unique within each case, so the reverse map gets exactly one key per window:
        // 4 entries for a 4-window grid. A repeated index would keep whichever entry the HashMap
        // happened to iterate last.
        for (Map.Entry<String, String> entry : detailTextIndexes.entrySet()) {
            String index = entry.getValue().toString();
            String key = entry.getKey();
            detailTextIndexReverse.put(index, key);
        }
    }

    /**
     * Same scheme as setupDetailTexts, applied to imageViews, imageIndexes and imageIndexReverse.
     * The views come from mRoot, and the maps are cleared first so no entries from an earlier grid
     * remain.
     */
    private void setupImageViews(View mRoot) {
        imageViews.clear();
        imageIndexReverse.clear();
        imageIndexes.clear();

        switch (windowCount) {
            case 16:
                // As with the detail texts, a missing view makes the Hashtable put throw, because
                // Hashtable does not accept null values.
                imageViews.put("2131297172", (ImageView) mRoot.findViewById(R.id.realplayer_img01));
                imageViews.put("2131297173", (ImageView) mRoot.findViewById(R.id.realplayer_img02));
                imageViews.put("2131297174", (ImageView) mRoot.findViewById(R.id.realplayer_img03));
                imageViews.put("2131297175", (ImageView) mRoot.findViewById(R.id.realplayer_img04));
                imageViews.put("2131297176", (ImageView) mRoot.findViewById(R.id.realplayer_img05));
                imageViews.put("2131297177", (ImageView) mRoot.findViewById(R.id.realplayer_img06));
                imageViews.put("2131297178", (ImageView) mRoot.findViewById(R.id.realplayer_img07));
                imageViews.put("2131297179", (ImageView) mRoot.findViewById(R.id.realplayer_img08));
                imageViews.put("2131297180", (ImageView) mRoot.findViewById(R.id.realplayer_img09));
                imageViews.put("2131297181", (ImageView) mRoot.findViewById(R.id.realplayer_img10));
                imageViews.put("2131297182", (ImageView) mRoot.findViewById(R.id.realplayer_img11));
                imageViews.put("2131297183", (ImageView) mRoot.findViewById(R.id.realplayer_img12));
                imageViews.put("2131297184", (ImageView) mRoot.findViewById(R.id.realplayer_img13));
                imageViews.put("2131297185", (ImageView) mRoot.findViewById(R.id.realplayer_img14));
                imageViews.put("2131297186", (ImageView) mRoot.findViewById(R.id.realplayer_img15));
                imageViews.put("2131297187", (ImageView) mRoot.findViewById(R.id.realplayer_img16));

                imageIndexes.put("2131297172", "" + 1);
                imageIndexes.put("2131297173", "" + 2);
                imageIndexes.put("2131297174", "" + 3);
                imageIndexes.put("2131297175", "" + 4);
                imageIndexes.put("2131297176", "" + 5);
                imageIndexes.put("2131297177", "" + 6);
                imageIndexes.put("2131297178", "" + 7);
                imageIndexes.put("2131297179", "" + 8);
                imageIndexes.put("2131297180", "" + 9);
                imageIndexes.put("2131297181", "" + 10);
                imageIndexes.put("2131297182", "" + 11);
                imageIndexes.put("2131297183", "" + 12);
                imageIndexes.put("2131297184", "" + 13);
                imageIndexes.put("2131297185", "" + 14);
                imageIndexes.put("2131297186", "" + 15);
                imageIndexes.put("2131297187", "" + 16);

                break;
            case 9:
                imageViews.put("2131297172", (ImageView) mRoot.findViewById(R.id.realplayer_img01));
                imageViews.put("2131297173", (ImageView) mRoot.findViewById(R.id.realplayer_img02));
                imageViews.put("2131297174", (ImageView) mRoot.findViewById(R.id.realplayer_img03));
                imageViews.put("2131297175", (ImageView) mRoot.findViewById(R.id.realplayer_img04));
                imageViews.put("2131297176", (ImageView) mRoot.findViewById(R.id.realplayer_img05));
                imageViews.put("2131297177", (ImageView) mRoot.findViewById(R.id.realplayer_img06));
                imageViews.put("2131297178", (ImageView) mRoot.findViewById(R.id.realplayer_img07));
                imageViews.put("2131297179", (ImageView) mRoot.findViewById(R.id.realplayer_img08));
                imageViews.put("2131297180", (ImageView) mRoot.findViewById(R.id.realplayer_img09));

                imageIndexes.put("2131297172", "" + 1);
                imageIndexes.put("2131297173", "" + 2);
                imageIndexes.put("2131297174", "" + 3);
                imageIndexes.put("2131297175", "" + 4);
                imageIndexes.put("2131297176", "" + 5);
                imageIndexes.put("2131297177", "" + 6);
                imageIndexes.put("2131297178", "" + 7);
                imageIndexes.put("2131297179", "" + 8);
                imageIndexes.put("2131297180", "" + 9);

                break;
            case 4:
                imageViews.put("2131297172", (ImageView) mRoot.findViewById(R.id.realplayer_img01));
                imageViews.put("2131297173", (ImageView) mRoot.findViewById(R.id.realplayer_img02));
                imageViews.put("2131297174", (ImageView) mRoot.findViewById(R.id.realplayer_img03));
                imageViews.put("2131297175", (ImageView) mRoot.findViewById(R.id.realplayer_img04));

                imageIndexes.put("2131297172", "" + 1);
                imageIndexes.put("2131297173", "" + 2);
                imageIndexes.put("2131297174", "" + 3);
                imageIndexes.put("2131297175", "" + 4);

                break;
            case 1:
                imageViews.put("2131297172", (ImageView) mRoot.findViewById(R.id.realplayer_img01));

                imageIndexes.put("2131297172", "" + 1);

                break;
            default:
                break;
        }

        // Builds the map from 1-based window index back to the image view key. For a 9-window grid
        // it holds the keys for "1" through "9".
        for (Map.Entry<String, String> entry : imageIndexes.entrySet()) {
            String index = entry.getValue().toString();
            String key = entry.getKey();
            imageIndexReverse.put(index, key);
        }
    }

    /**
     * Same scheme again for the record images. Here the index-to-key reverse of recImageIndexes is
     * written to overlayKeys, not to a separately named reverse map.
     */
    private void setupRecImageViews(final View mRoot) {
        recImageViews.clear();
        // overlayKeys is cleared together with the forward maps. Without that, indexes 5 to 16
        // from a previous larger grid would still point at views no longer in use.
        overlayKeys.clear();
        recImageIndexes.clear();

        switch (windowCount) {
            case 16:
                recImageViews.put("2131297269", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image01));
                recImageViews.put("2131297270", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image02));
                recImageViews.put("2131297271", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image03));
                recImageViews.put("2131297272", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image04));
                recImageViews.put("2131297273", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image05));
                recImageViews.put("2131297274", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image06));
                recImageViews.put("2131297275", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image07));
                recImageViews.put("2131297276", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image08));
                recImageViews.put("2131297277", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image09));
                recImageViews.put("2131297278", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image10));
                recImageViews.put("2131297279", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image11));
                recImageViews.put("2131297280", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image12));
                recImageViews.put("2131297281", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image13));
                recImageViews.put("2131297282", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image14));
                recImageViews.put("2131297283", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image15));
                recImageViews.put("2131297284", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image16));

                recImageIndexes.put("2131297269", "" + 1);
                recImageIndexes.put("2131297270", "" + 2);
                recImageIndexes.put("2131297271", "" + 3);
                recImageIndexes.put("2131297272", "" + 4);
                recImageIndexes.put("2131297273", "" + 5);
                recImageIndexes.put("2131297274", "" + 6);
                recImageIndexes.put("2131297275", "" + 7);
                recImageIndexes.put("2131297276", "" + 8);
                recImageIndexes.put("2131297277", "" + 9);
                recImageIndexes.put("2131297278", "" + 10);
                recImageIndexes.put("2131297279", "" + 11);
                recImageIndexes.put("2131297280", "" + 12);
                recImageIndexes.put("2131297281", "" + 13);
                recImageIndexes.put("2131297282", "" + 14);
                recImageIndexes.put("2131297283", "" + 15);
                recImageIndexes.put("2131297284", "" + 16);

                break;
            case 9:
                recImageViews.put("2131297269", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image01));
                recImageViews.put("2131297270", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image02));
                recImageViews.put("2131297271", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image03));
                recImageViews.put("2131297272", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image04));
                recImageViews.put("2131297273", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image05));
                recImageViews.put("2131297274", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image06));
                recImageViews.put("2131297275", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image07));
                recImageViews.put("2131297276", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image08));
                recImageViews.put("2131297277", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image09));

                recImageIndexes.put("2131297269", "" + 1);
                recImageIndexes.put("2131297270", "" + 2);
                recImageIndexes.put("2131297271", "" + 3);
                recImageIndexes.put("2131297272", "" + 4);
                recImageIndexes.put("2131297273", "" + 5);
                recImageIndexes.put("2131297274", "" + 6);
                recImageIndexes.put("2131297275", "" + 7);
                recImageIndexes.put("2131297276", "" + 8);
                recImageIndexes.put("2131297277", "" + 9);

                break;
            case 4:
                recImageViews.put("2131297269", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image01));
                recImageViews.put("2131297270", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image02));
                recImageViews.put("2131297271", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image03));
                recImageViews.put("2131297272", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image04));

                recImageIndexes.put("2131297269", "" + 1);
                recImageIndexes.put("2131297270", "" + 2);
                recImageIndexes.put("2131297271", "" + 3);
                recImageIndexes.put("2131297272", "" + 4);

                break;
            case 1:
                recImageViews.put("2131297269", (ImageView) mRoot.findViewById(R.id.realplayer_most_rec_image01));

                recImageIndexes.put("2131297269", "" + 1);

                break;
            default:
                break;
        }

        // Fills overlayKeys with one key per window index, taken from recImageIndexes.
        for (Map.Entry<String, String> entry : recImageIndexes.entrySet()) {
            String index = entry.getValue().toString();
            String key = entry.getKey();
            overlayKeys.put(index, key);
        }
    }

    /**
     * Rebuilds the refresh button maps and attaches the click listener to each stored button.
     * Buttons left out of a smaller grid are not touched, so any listener set by an earlier call
     * stays on them. Their clicks do nothing, because their ids are no longer keys in
     * refreshButtonIndexes.
     */
    private void setupRefreshButtons(final View mRoot) {
        errorButtons.clear();
        refreshButtonIndexes.clear();
        errorButtonKeys.clear();

        // refreshButtonIndexes must hold the same keys as errorButtons in every case.
        // ChannelClickListener only reacts to ids found in refreshButtonIndexes, so a button
        // stored without an index entry would ignore clicks.
        switch (windowCount) {
            case 16:
                // Each key must match the id of the button stored under it, since the listener
                // compares against the string form of the clicked view's id.
                errorButtons.put("2131297285", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh01));
                errorButtons.put("2131297286", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh02));
                errorButtons.put("2131297287", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh03));
                errorButtons.put("2131297288", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh04));
                errorButtons.put("2131297289", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh05));
                errorButtons.put("2131297290", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh06));
                errorButtons.put("2131297291", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh07));
                errorButtons.put("2131297292", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh08));
                errorButtons.put("2131297293", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh09));
                errorButtons.put("2131297294", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh10));
                errorButtons.put("2131297295", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh11));
                errorButtons.put("2131297296", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh12));
                errorButtons.put("2131297297", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh13));
                errorButtons.put("2131297298", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh14));
                errorButtons.put("2131297299", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh15));
                errorButtons.put("2131297300", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh16));

                refreshButtonIndexes.put("2131297285", "" + 1);
                refreshButtonIndexes.put("2131297286", "" + 2);
                refreshButtonIndexes.put("2131297287", "" + 3);
                refreshButtonIndexes.put("2131297288", "" + 4);
                refreshButtonIndexes.put("2131297289", "" + 5);
                refreshButtonIndexes.put("2131297290", "" + 6);
                refreshButtonIndexes.put("2131297291", "" + 7);
                refreshButtonIndexes.put("2131297292", "" + 8);
                refreshButtonIndexes.put("2131297293", "" + 9);
                refreshButtonIndexes.put("2131297294", "" + 10);
                refreshButtonIndexes.put("2131297295", "" + 11);
                refreshButtonIndexes.put("2131297296", "" + 12);
                refreshButtonIndexes.put("2131297297", "" + 13);
                refreshButtonIndexes.put("2131297298", "" + 14);
                refreshButtonIndexes.put("2131297299", "" + 15);
                refreshButtonIndexes.put("2131297300", "" + 16);

                break;
            case 9:
                errorButtons.put("2131297285", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh01));
                errorButtons.put("2131297286", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh02));
                errorButtons.put("2131297287", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh03));
                errorButtons.put("2131297288", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh04));
                errorButtons.put("2131297289", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh05));
                errorButtons.put("2131297290", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh06));
                errorButtons.put("2131297291", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh07));
                errorButtons.put("2131297292", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh08));
                errorButtons.put("2131297293", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh09));

                refreshButtonIndexes.put("2131297285", "" + 1);
                refreshButtonIndexes.put("2131297286", "" + 2);
                refreshButtonIndexes.put("2131297287", "" + 3);
                refreshButtonIndexes.put("2131297288", "" + 4);
                refreshButtonIndexes.put("2131297289", "" + 5);
                refreshButtonIndexes.put("2131297290", "" + 6);
                refreshButtonIndexes.put("2131297291", "" + 7);
                refreshButtonIndexes.put("2131297292", "" + 8);
                refreshButtonIndexes.put("2131297293", "" + 9);
                break;
            case 4:
                errorButtons.put("2131297285", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh01));
                errorButtons.put("2131297286", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh02));
                errorButtons.put("2131297287", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh03));
                errorButtons.put("2131297288", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh04));

                refreshButtonIndexes.put("2131297285", "" + 1);
                refreshButtonIndexes.put("2131297286", "" + 2);
                refreshButtonIndexes.put("2131297287", "" + 3);
                refreshButtonIndexes.put("2131297288", "" + 4);
                break;

            case 1:
                errorButtons.put("2131297285", (ImageButton) mRoot.findViewById(R.id.realplayer_most_refresh01));

                refreshButtonIndexes.put("2131297285", "" + 1);
                break;
            default:
                break;
        }

        // One listener serves every button; it reads the window index from refreshButtonIndexes at
        // click time, not when it is attached.
        ChannelClickListener channelListener = new ChannelClickListener();

        // Runs after the switch, so only the buttons of the current grid get the listener. An
        // empty errorButtons map from an unlisted count attaches nothing.
        for (Map.Entry<String, ImageButton> entry : errorButtons.entrySet()) {
            ImageButton video = entry.getValue();
            video.setOnClickListener(channelListener);
        }

        // Builds the map from window index to refresh button key. For a 4-window grid it holds "1"
        // to "4", each pointing at the matching button key.
        for (Map.Entry<String, String> entry : refreshButtonIndexes.entrySet()) {
            String index = entry.getValue().toString();
            String key = entry.getKey();
            errorButtonKeys.put(index, key);
        }
    }
}
