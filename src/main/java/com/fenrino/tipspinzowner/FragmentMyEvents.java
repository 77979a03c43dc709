package com.fenrino.tipspinzowner;

/**
 * The events the user added (FragmentAddEvent), listed and opened like the sponsors' events.
 */
public class FragmentMyEvents extends FragmentSponsorsAndEvents {

    @Override
    String title() {
        return "My Events";
    }

    @Override
    String endpoint() {
        return "getmyevents.php";
    }
}
