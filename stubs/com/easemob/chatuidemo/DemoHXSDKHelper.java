// Stand-in for the Easemob demo app's DemoHXSDKHelper: the app's HXSDKHelper; getInstance() is inherited.
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;

public class DemoHXSDKHelper extends HXSDKHelper {
}
