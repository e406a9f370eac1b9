/*
 * Shows a month calendar of events for the current user, lists those events below it, and keeps
 * both in step with a remote service. Each month change from the Caldroid widget computes that
 * month's first and last day, clears the shared event_list and fetches the month's events, which
 * then mark their dates on the calendar, fill the list and schedule daily alarms. A long press on
 * a future date picks an option and posts a new event, and a row's buttons open a delete
 * confirmation or an alarm editor. event_list is the one store read by the adapter, the dialogs
 * and the calendar marking, so each change to it is followed by notifyDataSetChanged. A help
 * overlay appears on resume unless the user turned it off.
 */
package com.driver.apps.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.customview.AlarmEventDialog;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.CalendarModel;
import com.driver.apps.model.TestModel;
import com.driver.apps.util.AlaramReceiver;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AppUtility;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.util.NetLoadingDailog;
import com.driver.apps.volley.APIController;
import com.driver.apps.widget.CustomTextView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * onCreateView must run before onActivityCreated, because the latter looks up views in the stored
 * root view and builds the calendar, adapter and help controls that onResume and every network
 * callback use.
 */
public class CalendarFragment extends MainWndBaseFragment {
    public static int MainWnd_Fragment_ID = 3;
    private AppUser appUser = null;

    /**
     * Recreated on every onActivityCreated; its month and settings survive recreation only through
     * the bundle key written in onSaveInstanceState.
     */
    private CaldroidSampleCustomFragment caldroidFragment;
    /**
     * One loading dialog shared by the fetch, add and delete requests; each request that shows it
     * hides it again in its success, error and exception paths.
     */
    private NetLoadingDailog dlg;
    EventAdapter adapter;
    SimpleDateFormat formatter;

    ListView listAlarmEvent;

    RelativeLayout layout_help;
    CheckBox chk_show;
    Button btnClose;

    /**
     * Overwritten from preferences in every onResume before it is read, so the initial true never
     * decides anything.
     */
    boolean isShowHelp = true;
    /**
     * Indexed by Date.getDay(), which returns 0 for Sunday through 6 for Saturday, so the order
     * must start with Sunday.
     */
    String[] weekdays = new String[]{"Domingo", "Lunes", "Martes", "Mi\u00e9rcoles", "Jueves", "Viernes", "S\u00e1bado"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_calendar, container, false);
        mFragementView = view;
        // Built here because it needs the activity; showLoadingDialog assumes this has already
        // run.
        dlg = new NetLoadingDailog(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appUser = AppUser.getAppUser();
        formatCalendar(savedInstanceState);

        listAlarmEvent = (ListView) mFragementView.findViewById(R.id.listAlarmEvent);

        // The adapter is created with no items of its own; its row count comes from event_list.
        adapter = new EventAdapter(mParentActivity, R.layout.list_calendar);
        listAlarmEvent.setAdapter(adapter);
        layout_help = (RelativeLayout) mFragementView.findViewById(R.id.layout_help);
        chk_show = (CheckBox) mFragementView.findViewById(R.id.chk_show_again);
        btnClose = (Button) mFragementView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the inverse of the checkbox, so a ticked box saves false and the next
                // onResume keeps the overlay hidden.
                DriverTestPreferenceManager.setBoolean("help_show", !chk_show.isChecked());
                layout_help.setVisibility(View.INVISIBLE);
            }
        });

    }

    public void showLoadingDialog(boolean isShow) {
        if (isShow) {
            dlg.loading();
        } else {
            dlg.dismissDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Missing preference defaults to true, so a first launch shows the overlay.
        isShowHelp = DriverTestPreferenceManager.getBoolean("help_show", true);
        if (isShowHelp) {
            layout_help.setVisibility(View.VISIBLE);
        } else {
            layout_help.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // The key must match the one read back in formatCalendar, or the restored calendar
            // starts from fresh arguments instead.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * Builds a new Caldroid fragment, either from saved state or opened on the current month, puts
     * it into the R.id.calendar container, and wires the listener that drives month loading and
     * event creation.
     */
    void formatCalendar(Bundle savedInstanceState) {
        formatter = new SimpleDateFormat("dd MMM yyyy");

        caldroidFragment = new CaldroidSampleCustomFragment();

        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // java.util.Calendar months run from 0, while Caldroid's MONTH argument is one-based,
            // hence the plus one; onChangeMonth undoes it.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
            args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);
            caldroidFragment.setArguments(args);
        }

        // Uses the activity's fragment manager, so this replaces whatever fragment the activity
        // currently holds in that container.
        FragmentTransaction t = mParentActivity.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        // Setup listener

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Caldroid reports months from 1, so month 2 becomes monthPosition 1, February in
                // java.util.Calendar; the new bounds must be set before the fetch reads them.
                setStartEndDate(month - 1, year);
                getEventList();
            }

            @Override
            public void onLongClickDate(final Date date, View view) {
                // The dialog lists R.array.option_array; the chosen index becomes both the event's
                // label and its notification id.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(R.array.option_array, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only dates strictly after the current instant are accepted; anything
                        // equal to or earlier than now gets the toast.
                        if (date.after(new Date())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // The model gets the option label at index which and the day as a
                            // yyyy-MM-dd string, which is what addEvent sends as the date.
                            final CalendarModel calendarModel = new CalendarModel(date, getResources().getStringArray(R.array.option_array)[which], which, sdf.format(date));
                            // The event takes the current time of day, in 24-hour form.
                            calendarModel.event_date.setHours(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                            calendarModel.event_date.setMinutes(Calendar.getInstance().get(Calendar.MINUTE));
                            // Also used as the PendingIntent request code in setAlarm, so events
                            // created from the same option share one alarm slot.
                            calendarModel.notificationId = which;
                            // The model joins event_list only after the server accepts it in
                            // addEvent's success callback.
                            addEvent(calendarModel);
                        } else {
                            Toast.makeText(getActivity(), "Can not set previous date", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.create().show();

            }

            @Override
            public void onCaldroidViewCreated() {
            }
        };
        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Schedules a daily repeating wake-up broadcast to AlaramReceiver whose first trigger is
     * computed independently of the event's own date and time.
     */
    private void setAlarm(CalendarModel calendarModel, int which) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendarModel.event_date);

        Calendar alarmTime = Calendar.getInstance();
        // The first trigger is the next 9:59, keeping the current seconds: today, or tomorrow
        // when that time has already passed. It then repeats daily.
        alarmTime.set(Calendar.HOUR_OF_DAY, 9);
        alarmTime.set(Calendar.MINUTE, 59);
        if (alarmTime.before(Calendar.getInstance())) {
            alarmTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent alarmIntent = new Intent(getActivity(), AlaramReceiver.class);
        alarmIntent.putExtra("ID", which);
        // Carries the event's date as epoch milliseconds, read from calendarModel.event_date.
        alarmIntent.putExtra("RemaingDays", calendar.getTimeInMillis());
        // Broadcast PendingIntents with the same component and request code match regardless of
        // extras, so FLAG_UPDATE_CURRENT swaps in the newest extras and setRepeating replaces the
        // earlier alarm for that id rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), which, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // The interval is one day. The event time reaches the receiver only through the
        // "RemaingDays" extra.
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Confirmation dialog for deleting the event at position in event_list; Borrar dismisses and
     * calls deleteEvent, the other button only dismisses.
     */
    private void showFullScreenDialog(final int position) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.clear_session_poup);

        final CustomTextView customTextViewText = (CustomTextView) dialog
                .findViewById(R.id.text);
        final CustomTextView customTextViewMessage = (CustomTextView) dialog
                .findViewById(R.id.text1);
        final CustomTextView btnYes = (CustomTextView) dialog.findViewById(R.id.btnYes);
        final CustomTextView btnNo = (CustomTextView) dialog.findViewById(R.id.btnNo);

        customTextViewText.setText("Borrar fecha examen");
        // Shows day of month, weekday name, then the event name with every "Examen" removed; an
        // event on Sunday the 5th named "Examen X" reads "5 de Domingo Examen" then " X" on the
        // next line.
        customTextViewMessage.setText(event_list.get(position).event_date.getDate() + " de " + weekdays[event_list.get(position).event_date.getDay()] + " Examen\n" + event_list.get(position).event_name.replace("Examen", ""));
        btnYes.setText("Borrar");
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CalendarModel calendarModel = event_list.get(position);
                deleteEvent(calendarModel);
            }
        });
        dialog.show();
    }

    /**
     * Sets startDateString and endDateString to the first and last day of the given month, both as
     * yyyy-MM-dd, for getEventList to send.
     */
    private void setStartEndDate(int monthPosition, int year) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calendar = Calendar.getInstance();
            // Move to the first day before changing month so a long current month does not roll over
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthPosition);
            // For the Gregorian calendar the actual minimum is day 1.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));


            startDateString = sdf.format(calendar.getTime());
            // The actual maximum depends on month and year: monthPosition 3 (April) ends on day
            // 30, monthPosition 1 (February) on 28 or 29.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDateString = sdf.format(calendar.getTime());

            AppLogger.printLog("month : " + monthPosition);

            AppLogger.printLog("startDateString : " + startDateString + " || endDateString : " + endDateString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces event_list with the server's events for the range computed by setStartEndDate, then
     * marks them on the calendar and schedules their alarms.
     */
    private void getEventList() {
        try {
            // Cleared and redrawn before the request, so the previous month's rows vanish even if
            // the device is offline or the request fails.
            event_list.clear();
            adapter.notifyDataSetChanged();
            if (AppUtility.isDeviceOnline(getActivity())) {
                showLoadingDialog(true);

                String url = getActivity().getResources().getString(R.string.BASE_DRIVER_APP_URL) + getActivity().getResources().getString(R.string.ACTION_GET_CALENDAR_EVENT_LIST);
                HashMap<String, String> params = new HashMap<>();
                params.put("key", AppConstants.getMD5Key(getActivity()));
                // Unix time in seconds, sent as a string.
                params.put("timestamp", "" + System.currentTimeMillis() / 1000);
                params.put("driverId", appUser.userId);
                params.put("startDate", startDateString);
                params.put("endDate", endDateString);

                APIController.processJsonObjectRequest(getActivity(), Request.Method.POST, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                showLoadingDialog(false);
                                AppLogger.printLog("Get event list : " + response);
                                if (response != null) {
                                    String status = response.optString("status");
                                    String code = response.optString("code");

                                    // Both fields must match, case-insensitively; any other reply
                                    // leaves the list empty with no message to the user.
                                    if (status.equalsIgnoreCase("success") && code.equalsIgnoreCase("200")) {

                                        event_list.addAll(CalendarModel.getEventList(getActivity(), response));
                                        adapter.notifyDataSetChanged();
                                        // Runs after the list is filled, because it walks
                                        // event_list to mark dates and set alarms.
                                        setEventListInCalendar();
                                    }
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showLoadingDialog(false);
                                AppLogger.printLog("Get event list error : ");
                                error.printStackTrace();
                            }
                        });


            } else {
                // No request is sent when offline; the list stays empty from the clear above.
                AppUtility.showToastMessage(getActivity(), getActivity().getResources().getString(R.string.no_internet_connection_message));
            }


        } catch (Exception e) {
            showLoadingDialog(false);
            e.printStackTrace();
        }
    }

    /**
     * Clears the calendar's selected dates, then for every event in event_list draws the circle
     * background on its date, refreshes the view and sets its alarm.
     */
    private void setEventListInCalendar() {
        try {
            clearCalendarEvent();
            if (event_list.size() > 0) {
                for (int i = 0; i < event_list.size(); i++) {
                    caldroidFragment.setBackgroundResourceForDate(R.drawable.circle, event_list.get(i).event_date);
                    caldroidFragment.refreshView();
                    // Alarms are re-set on every month load, so each fetched event replaces the
                    // alarm for its notification id.
                    setAlarm(event_list.get(i), event_list.get(i).notificationId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from the calendar fragment are logged and ignored so a failing redraw does not
     * stop the caller.
     */
    private void clearCalendarEvent() {
        try {
            caldroidFragment.clearSelectedDates();
            caldroidFragment.refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds event_list rows directly instead of using the ArrayAdapter's own storage, so
     * notifyDataSetChanged after changing event_list is what refreshes the list.
     */
    private class EventAdapter extends ArrayAdapter<TestModel> {

        public EventAdapter(Context context, int resource) {
            super(context, resource);

        }

        @Override
        public int getCount() {
            // Overrides the adapter's own empty count so the row count follows event_list.
            return event_list.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reused rows keep their inflated layout, so every listener below is attached again on
            // each bind with the current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_calendar, null);
            }
            final LinearLayout layout_edit = (LinearLayout) convertView.findViewById(R.id.layout_edit);
            final LinearLayout layout_display = (LinearLayout) convertView.findViewById(R.id.layout_display);

            // Cycles through the first nine entries of color_array by position: row 0 and row 9
            // both use index 0.
            layout_display.setBackgroundColor(getResources().getColor(color_array[position % 9]));

            final Button btnOk = (Button) convertView.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Both this button and btnEdit open the delete confirmation for this row.
                    showFullScreenDialog(position);
                }
            });

            final Button btnClose = (Button) convertView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    layout_edit.setVisibility(View.GONE);
                }
            });

            final Button btnAlarm = (Button) convertView.findViewById(R.id.btnAlarm);
            btnAlarm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final AlarmEventDialog dlg = new AlarmEventDialog(mParentActivity, event_list.get(position));
                    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The model is replaced only when the dialog reports a positive
                            // result; cancelling or closing it without one leaves event_list
                            // unchanged.
                            if (dlg.getDialogResult()) {
                                event_list.set(position, dlg.getModel());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Touching outside does not cancel, so the result is handled only when the
                    // dialog cancels itself.
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.show();
                }
            });

            final ImageButton btnEdit = (ImageButton) convertView.findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    showFullScreenDialog(position);
                }
            });

            TextView txtEventName = (TextView) convertView.findViewById(R.id.txtEventName);
            TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            TextView txtDay = (TextView) convertView.findViewById(R.id.txtDay);
            txtDay.setText("" + event_list.get(position).event_date.getDate());
            txtEventName.setText(event_list.get(position).event_name);
            // The time label holds only the weekday name from the event date.
            String time = weekdays[event_list.get(position).event_date.getDay()];
            int hour = event_list.get(position).event_date.getHours();
            int minut = event_list.get(position).event_date.getMinutes();
            if (hour > 12) {
                int i = hour - 12;
            }

            txtTime.setText(time);
            return convertView;
        }

    }

    /**
     * Posts a new event to the server and, only on success, stores the returned eventId, appends
     * the model to event_list, marks its date and sets its alarm.
     */
    private void addEvent(final CalendarModel calendarModel) {
        try {
            if (AppUtility.isDeviceOnline(getActivity())) {
                showLoadingDialog(true);

                String url = getActivity().getResources().getString(R.string.BASE_DRIVER_APP_URL) + getActivity().getResources().getString(R.string.ACTION_ADD_CALENDAR_EVENT);
                HashMap<String, String> params = new HashMap<>();
                params.put("key", AppConstants.getMD5Key(getActivity()));
                params.put("timestamp", "" + System.currentTimeMillis() / 1000);
                params.put("driverId", appUser.userId);
                params.put("date", calendarModel.createdDate);
                params.put("eventNotifyId", "" + calendarModel.notificationId);
                params.put("eventName", calendarModel.event_name);

                APIController.processJsonObjectRequest(getActivity(), Request.Method.POST, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                showLoadingDialog(false);
                                AppLogger.printLog("Add event : " + response.toString());
                                if (response != null) {
                                    String status = response.optString("status");
                                    String code = response.optString("code");
                                    // Same success test as getEventList: status "success" and code
                                    // "200", ignoring case.
                                    if (status.equalsIgnoreCase("success") && code.equalsIgnoreCase("200")) {
                                        JSONObject listObject = response.optJSONObject("list");
                                        // The server-issued eventId is what deleteEvent later
                                        // sends to identify this event.
                                        calendarModel.eventId = listObject.optString("eventId");
                                        event_list.add(calendarModel);
                                        adapter.notifyDataSetChanged();
                                        caldroidFragment.setBackgroundResourceForDate(R.drawable.circle, calendarModel.event_date);
                                        caldroidFragment.refreshView();
                                        // The alarm is keyed by the option index chosen on long
                                        // press.
                                        setAlarm(calendarModel, calendarModel.notificationId);

                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showLoadingDialog(false);
                                AppLogger.printLog("Add event error : ");
                                error.printStackTrace();
                            }
                        });


            } else {
                AppUtility.showToastMessage(getActivity(), getActivity().getResources().getString(R.string.no_internet_connection_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false);
        }
    }

    /**
     * Sends the model's eventId for deletion; on a reply whose status is "success", ignoring case,
     * it removes the model from event_list and clears its date's background.
     */
    private void deleteEvent(final CalendarModel calendarModel) {
        try {
            showLoadingDialog(true);

            String url = getActivity().getResources().getString(R.string.BASE_DRIVER_APP_URL) + getActivity().getResources().getString(R.string.ACTION_DELETE_CALENDAR_EVENT);
            HashMap<String, String> params = new HashMap<>();
            params.put("key", AppConstants.getMD5Key(getActivity()));
            params.put("timestamp", "" + System.currentTimeMillis() / 1000);
            params.put("eventId", calendarModel.eventId);

            APIController.processJsonObjectRequest(getActivity(), Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            showLoadingDialog(false);
                            AppLogger.printLog("Delete event : " + response.toString());
                            if (response != null) {
                                String status = response.optString("status");
                                if (status.equalsIgnoreCase("success")) {
                                    // The model came from event_list itself, so ArrayList.remove
                                    // finds it through equals and drops the first match.
                                    event_list.remove(calendarModel);
                                    adapter.notifyDataSetChanged();

                                    // Clears the background set from the same event_date when the
                                    // event was marked.
                                    caldroidFragment.clearBackgroundResourceForDate(calendarModel.event_date);
                                    caldroidFragment.refreshView();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showLoadingDialog(false);
                            error.printStackTrace();
                        }
                    });

        } catch (Exception e) {
            showLoadingDialog(false);
            e.printStackTrace();
        }
    }

    /**
     * Shared store for the adapter, dialogs and calendar marking; getEventList clears and refills
     * it on each month change, while addEvent and deleteEvent change single entries.
     */
    ArrayList<CalendarModel> event_list = new ArrayList<CalendarModel>();

    /**
     * Null until setStartEndDate runs; getEventList sends whatever values they hold at that
     * moment.
     */
    private String startDateString = null;
    private String endDateString = null;
    private Date startDate = null;
    private Date endDate = null;
}
