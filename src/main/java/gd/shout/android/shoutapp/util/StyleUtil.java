package gd.shout.android.shoutapp.util;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Styles #hashtags and @mentions in text, in place. Styling the same text again replaces the
 * earlier styling, so it can run after every edit of a text box.
 */
public class StyleUtil {

    private static final Pattern HASHTAG = Pattern.compile("#\\w+");
    private static final Pattern MENTION = Pattern.compile("@\\w+");

    /**
     * Colours every #hashtag; when clickable, a tap on one opens the search tab of MainActivity
     * with it (the TextView needs a LinkMovementMethod).
     */
    public static <T extends Spannable> T styleHashtags(Context context, T text, boolean clickable) {
        removeSpans(text, HashtagColorSpan.class);
        removeSpans(text, HashtagClickSpan.class);
        int color = context.getResources().getColor(R.color.shout_blue);
        Matcher matcher = HASHTAG.matcher(text);
        while (matcher.find()) {
            text.setSpan(new HashtagColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (clickable) {
                text.setSpan(new HashtagClickSpan(matcher.group()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /**
     * Colours every @mention; a mention of one of the given entities (by "@handle") also opens
     * that person's profile when tapped.
     *
     * @param entities the mentioned people, or null when they are not known
     */
    public static Editable styleMentions(Context context, Editable text, List<ShoutEntity> entities) {
        removeSpans(text, MentionColorSpan.class);
        removeSpans(text, MentionClickSpan.class);
        int color = context.getResources().getColor(R.color.flat_peter_river);
        Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            text.setSpan(new MentionColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (entities == null) {
                continue;
            }
            String handle = matcher.group().substring(1);
            for (ShoutEntity entity : entities) {
                if (entity != null && handle.equalsIgnoreCase(entity.shoutHandle())) {
                    text.setSpan(new MentionClickSpan(entity.entityID()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        return text;
    }

    private static void removeSpans(Spannable text, Class<?> type) {
        for (Object span : text.getSpans(0, text.length(), type)) {
            text.removeSpan(span);
        }
    }

    private static class HashtagColorSpan extends ForegroundColorSpan {
        HashtagColorSpan(int color) {
            super(color);
        }
    }

    private static class MentionColorSpan extends ForegroundColorSpan {
        MentionColorSpan(int color) {
            super(color);
        }
    }

    /**
     * Opens MainActivity (brought to the front, so onNewIntent gets it) on the search tab.
     */
    private static class HashtagClickSpan extends ClickableSpan {
        private final String hashtag;

        HashtagClickSpan(String hashtag) {
            this.hashtag = hashtag;
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(MainActivity.HASHTAG, hashtag);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // the colour span sets the colour
        }
    }

    private static class MentionClickSpan extends ClickableSpan {
        private final String entityID;

        MentionClickSpan(String entityID) {
            this.entityID = entityID;
        }

        @Override
        public void onClick(View widget) {
            EndorseActivity.startWithEntity(widget.getContext(), entityID);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
