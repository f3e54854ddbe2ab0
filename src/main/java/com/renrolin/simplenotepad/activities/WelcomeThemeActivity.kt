/*
 * Shows four theme cards on a welcome screen, saves the chosen style and the time of finishing,
 * then opens MainActivity. onCreate keeps the chosen style id in a local variable that the card
 * listeners change and the next-button listener reads. setThemeClick writes that id to the "pref"
 * shared preferences along with an intro flag and a timestamp, then replaces this screen with
 * MainActivity.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.renrolin.simplenotepad.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

class WelcomeThemeActivity : AppCompatActivity(){
    lateinit var nextButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_theme)
        var themeint=R.style.RedTheme
       nextButton =findViewById(R.id.next)
        val img1=findViewById<ImageView>(R.id.theme1selection)
        val img2=findViewById<ImageView>(R.id.theme2selection)
        val img3=findViewById<ImageView>(R.id.theme3selection)
        val img4=findViewById<ImageView>(R.id.theme4selection)

        val card1=findViewById<MaterialCardView>(R.id.theme1)
        val card2=findViewById<MaterialCardView>(R.id.theme2)
        val card3=findViewById<MaterialCardView>(R.id.theme3)
        val card4=findViewById<MaterialCardView>(R.id.theme4)

        img1.setImageResource(R.drawable.ic_baseline_done_theme_24)
        img1.visibility= View.VISIBLE

        // Each card listener hides the other three checkmarks so only one is visible, and
        // reassigns the captured themeint, which the next-button lambda reads when it is clicked.
        card1.setOnClickListener {
            img1.setImageResource(R.drawable.ic_baseline_done_theme_24)
            img1.visibility= View.VISIBLE
            img2.visibility= View.GONE
            img3.visibility= View.GONE
            img4.visibility= View.GONE
            themeint=R.style.RedTheme
        }
        card2.setOnClickListener {
            img2.setImageResource(R.drawable.ic_baseline_done_theme_24)
            img1.visibility= View.GONE
            img2.visibility= View.VISIBLE
            img3.visibility= View.GONE
            img4.visibility= View.GONE
            themeint=R.style.TealTheme

        }
        card3.setOnClickListener {
            img3.setImageResource(R.drawable.ic_baseline_done_theme_24)
            img1.visibility= View.GONE
            img2.visibility= View.GONE
            img3.visibility= View.VISIBLE
            img4.visibility= View.GONE
            themeint=R.style.GrayTheme
        }
        card4.setOnClickListener {
            img4.setImageResource(R.drawable.ic_baseline_done_theme_24)
            img1.visibility= View.GONE
            img2.visibility= View.GONE
            img3.visibility= View.GONE
            img4.visibility= View.VISIBLE
            themeint=R.style.BlackTheme
        }

       nextButton.setOnClickListener {
            setThemeClick(themeint)

        }
    }
    fun setThemeClick(themeint: Int) {

        val sp = this.getSharedPreferences("pref", MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt("theme",themeint)
        editor.putInt("introtutorial",1)
        // Stores the current epoch time in milliseconds.
        editor.putLong("joined",System.currentTimeMillis())
        // commit() writes synchronously, so the values are stored before the next activity is
        // started.
        editor.commit()

        startActivity(Intent(this, MainActivity::class.java))
        // Finishes this activity and those below it in the task with the same affinity, so Back
        // does not return to this screen.
        finishAffinity()
    }
}
