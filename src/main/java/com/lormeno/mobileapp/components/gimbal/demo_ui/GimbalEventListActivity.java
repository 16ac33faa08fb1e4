/*
 * Shows every stored Gimbal history row as one text line in a plain list, with an empty-state view
 * when there are no rows. It reads all lines once in onCreate and then closes the table.
 */
package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;

/**
 * Lists the stored Gimbal request results and events, newest first.
 */
public class GimbalEventListActivity extends ActivityBase
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gimbal_event_list_title);
        setContentView(R.layout.layout_gimbal_event_list);
        ListView listView = (ListView) findViewById(R.id.gimbal_event_list);
        listView.setEmptyView(findViewById(R.id.gimbal_event_list_empty));
        GimbalEventTable table = new GimbalEventTable(this);
        // getEventLines builds the whole list before close(), so closing the helper on the next
        // line does not empty the adapter. New rows added while the screen is open are not shown
        // until it is recreated.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, table.getEventLines()));
        table.close();
    }
}
