/*
 * Maps a 0-based day index to a SignView.DayType by reading the entry's dayType string and
 * resolving it with DayType.valueOf.
 */
package chance.program.liumin.bigchance.adapter;

import chance.program.liumin.bigchance.entity.SignEntity;
import chance.program.liumin.bigchance.widget.SignView;

import java.util.List;

/**
 * Gives SignView the type of each day from the server's sign list, one entry per day of the
 * month starting with day 1, so day is dayOfMonth - 1. The list is kept, not copied, so a change
 * to an entry shows after SignView.notifyDataSetChanged.
 */
public class SignAdapter extends CalendarAdapter {
    private List<SignEntity> mSignList;

    public SignAdapter(List<SignEntity> list) {
        mSignList = list;
    }

    @Override
    public SignView.DayType getType(int day) {
        // Days past the end of the list, and negative indexes, read as UNSIGNED instead of
        // failing.
        if (day < 0 || day >= mSignList.size()) {
            return SignView.DayType.UNSIGNED;
        }
        // valueOf needs the exact name of an enum constant; any other string throws
        // IllegalArgumentException, and null throws NullPointerException.
        return SignView.DayType.valueOf(mSignList.get(day).getDayType());
    }
}
