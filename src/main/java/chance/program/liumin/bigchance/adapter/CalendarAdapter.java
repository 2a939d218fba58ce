/*
 * Abstract source of the SignView day type for each day number.
 */
package chance.program.liumin.bigchance.adapter;

import chance.program.liumin.bigchance.widget.SignView;

public abstract class CalendarAdapter {
  public abstract SignView.DayType getType(int day);
}
