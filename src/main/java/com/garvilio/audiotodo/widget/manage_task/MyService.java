/*
 * Gives the widget host a MyFactory for each adapter intent, passing the intent along so the
 * factory can read its widget ID.
 */
package com.garvilio.audiotodo.widget.manage_task;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyService extends RemoteViewsService {


    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MyFactory(getApplicationContext(), intent);
    }
}
