/*
 * An activity built on AbstractActivity whose onCreate only calls the superclass and adds nothing.
 */
package com.galtatec.PhotoApp.Common.Activities;

import android.os.Bundle;

import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;

public class TestActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
