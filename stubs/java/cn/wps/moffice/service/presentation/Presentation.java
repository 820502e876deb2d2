// Stand-in for the WPS Office SDK's Presentation: a presentation opened in WPS (remote interface;
// the code only holds it).
package cn.wps.moffice.service.presentation;

import android.os.IInterface;

public interface Presentation extends IInterface {
}
