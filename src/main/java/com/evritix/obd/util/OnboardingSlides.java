/*
 * Builds two fixed slide sequences, five slides for reset and six for the tutorial. Each slide is
 * given as a title string, a description string or null, a small int, and one image resource with
 * an optional second one. The int takes the values 0 to 4 here. Images mix drawable and mipmap
 * resources. Each call builds a new array, so a caller may change the result without affecting
 * later calls.
 */
package com.evritix.obd.util;

import com.evritix.obd.R;

public final class OnboardingSlides {

    /**
     * Only the first and third slides have a description; the other three pass null and all use 3
     * for the int. The third is the only one with a second image, and it reuses the tutorial's
     * fourth-slide bottom drawable. The last slide switches to its own title.
     */
    public static TutorialData[] getResetSlides(){
            return new TutorialData[]{
                    new TutorialData(
                            R.string.reset_title,
                            R.string.reset_description_1,
                            0,
                            R.drawable.slide_reset_1,
                            null
                    ),
                    new TutorialData(
                            R.string.reset_title,
                            null,
                            3,
                            R.mipmap.slide_reset_2,
                            null
                    ),
                    new TutorialData(
                            R.string.reset_title,
                            R.string.reset_description_3,
                            1,
                            R.drawable.slide_reset_3_top,
                            R.drawable.slide_tutorial_4_bottom
                    ),
                    new TutorialData(
                            R.string.reset_title,
                            null,
                            3,
                            R.mipmap.slide_reset_4,
                            null
                    ),
                    new TutorialData(
                            R.string.reset_title_5,
                            null,
                            3,
                            R.mipmap.slide_reset_5,
                            null
                    )
            };

    }

    /**
     * Every slide here has a description. Only the fourth passes a second image, forming a top and
     * bottom pair. The last slide uses a congratulations title, while the first five share the
     * tutorial title.
     */
    public static TutorialData[] getTutorialSlides(){
        return new TutorialData[]{
                new TutorialData(
                        R.string.tutorial_title,
                        R.string.tutorial_description_1,
                        4,
                        R.drawable.slide_tutorial_1,
                        null
                ),
                new TutorialData(
                        R.string.tutorial_title,
                        R.string.tutorial_description_2,
                        0,
                        R.mipmap.slide_tutorial_2,
                        null
                ),
                new TutorialData(
                        R.string.tutorial_title,
                        R.string.tutorial_description_3,
                        2,
                        R.mipmap.slide_tutorial_3,
                        null
                ),
                new TutorialData(
                        R.string.tutorial_title,
                        R.string.tutorial_description_4,
                        1,
                        R.drawable.slide_tutorial_4_top,
                        R.drawable.slide_tutorial_4_bottom
                ),
                new TutorialData(
                        R.string.tutorial_title,
                        R.string.tutorial_description_5,
                        2,
                        R.mipmap.slide_tutorial_5,
                        null
                ),
                new TutorialData(
                        R.string.title_congrats,
                        R.string.tutorial_description_6,
                        0,
                        R.drawable.slide_tutorial_6,
                        null
                )

        };
    }

}
