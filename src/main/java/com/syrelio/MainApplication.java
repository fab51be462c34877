package com.syrelio;

import android.app.Application;

public class MainApplication extends Application {
}
