/*
 * Shows an introduction as swipeable fragment pages, choosing the page set from data passed in by
 * the starting activity. onCreate reads the "user" extra as a List and checks whether its first
 * element contains "YES". It then calls exactly one of the two setup methods, each of which
 * appends four fragments to the shared pages list and sets a new IntroPagerAdapter built from it
 * on the pager.
 */
package com.elbenor.unlimit.viewPage;

import intro.IntroPageEight;
import intro.IntroPageFive;
import intro.IntroPageFour;
import intro.IntroPageNine;
import intro.IntroPageOne;
import intro.IntroPageSeven;
import intro.IntroPageSix;
import intro.IntroPageThree;
import intro.IntroPageTwo;
import intro.IntroPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elbenor.unlimit.R;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends FragmentActivity {
    private PagerAdapter pagerAdapter ;
    /**
     * Both setup methods append to this list, but onCreate calls only one of them, so it ends up
     * holding four fragments.
     */
    private List pages = new ArrayList();

    private ViewPager viewPager;

    private IntroPageOne   firstPage ;
    private IntroPageTwo    secondPage ;
    private IntroPageThree  pageThree ;
    private IntroPageFour   pageFour ;
    private IntroPageFive   pageFive ;
    private IntroPageSix    pageSix ;
    private IntroPageSeven  pageSeven ;
    private IntroPageEight  pageEight ;
    private IntroPageNine   pageNine ;

    List userData = new ArrayList();

    boolean  answeredYes ;

    private void setupFirstPages() {
        viewPager = (ViewPager) findViewById(R.id.pager);

        firstPage   =  new IntroPageOne();
        secondPage  =  new IntroPageTwo();
        pageThree   =  new IntroPageThree();
        pageFour    =  new IntroPageFour();

        pages.add(firstPage);
        pages.add(secondPage);
        pages.add(pageThree);
        pages.add(pageFour);

        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), pages);

        viewPager.setAdapter(pagerAdapter);
    }

    private void setupSecondPages() {
        viewPager = (ViewPager) findViewById(R.id.pager);

        pageFive    =  new IntroPageFive();
        pageSix     =  new IntroPageSix();
        pageSeven   =  new IntroPageSeven();
        pageEight   =  new IntroPageEight();
        pageNine    =  new IntroPageNine();

        pages.add(pageFive);
        pages.add(pageSix);
        pages.add(pageSeven);
        pages.add(pageEight);

        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), pages);

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent       = getIntent();
        // The intent must carry a Serializable List under "user" whose first element is a String;
        // a missing extra or an empty list throws before the screen is set up. The match below is
        // case-sensitive and looks anywhere in the string, so "YES" and "NOYES" both choose the
        // second set, while "yes" chooses the first.
        userData            = (List) intent.getSerializableExtra("user");
        String answer        = (String) userData.get(0);

        // 사용자 정보의 첫 항목에 YES 가 들어 있으면 두 번째 페이지 묶음을 보여준다.
        if(answer.indexOf("YES") == -1 ) answeredYes =  false;
        else answeredYes =  true;

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_introduce);

        if(answeredYes) {
            setupSecondPages();
        }
        else {
            setupFirstPages();
        }

    }
}
