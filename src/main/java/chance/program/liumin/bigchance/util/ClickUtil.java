/*
 * Holds one eagerly created instance. Its setClickPoint builds a local Properties object that
 * holds the point name under the key "name".
 */
package chance.program.liumin.bigchance.util;

import android.content.Context;

import java.util.Properties;

public class ClickUtil {
    private static final ClickUtil clickUtil = new ClickUtil();

    public static ClickUtil getInstance(){
        return clickUtil;
    }

    public void setClickPoint(Context context,String pointName,String pointDetail){
        Properties properties = new Properties();
        properties.setProperty("name",pointName);
    }
}
