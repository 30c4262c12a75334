package fragment;

import android.support.v4.app.Fragment;

/**
 * 扫一扫标签页：MainActivity直接打开CaptureActivity，这里不显示内容
 */
public class FragmentScan extends Fragment {
}
