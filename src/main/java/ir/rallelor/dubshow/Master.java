package ir.rallelor.dubshow;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's secondary screens.
 */
public class Master extends AppCompatActivity {
}
