package app.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screens' base class: an AppCompatActivity.
 */
public class ActivityHost extends AppCompatActivity {
}
