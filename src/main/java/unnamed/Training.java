/*
 * Keeps one named workout as an ordered list of tasks, made up of exercises (type 0) and Countdown
 * breaks (type 1), and tracks which task is active. activeIndex holds -998 when no task is active,
 * and the insert and delete methods shift it so it keeps pointing at the same task. Exercises that
 * share a name carry set numbers 1..n in list order, and the renumber methods restore that order
 * after edits. Each task added through this class has its training field pointed back here, and
 * save hands the whole object to a new TrainingServer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Training {

    public int recordId = -1;
    public String name = "";
    public TrainingView navigator;
    /**
     * This stays null until the first add or setActivities call. getActivityCount and the lookup
     * methods treat null as an empty list.
     */
    public Vector activities = null;
    public int activeIndex = -998;

    public final void deleteActivity(int n) {
        if (n < 0 || n >= getActivityCount()) {
            throw new RuntimeException("Training.deleteActivity(" + n + ") - out of range");
        }
        Task activity = (Task)activities.elementAt(n);
        int t = activity.getType();
        // The name id is read before the removal because renumbering runs after the element is
        // gone.
        int nameId = t == 0 ? ((Exercise) activity).nameId : 0;
        activities.removeElementAt(n);
        // This keeps the active pointer on the same task. With active 3, deleting 1 leaves it at
        // 2, and deleting the active task itself clears it to -998.
        if (activeIndex == n) {
            activeIndex = -998;
        } else if (activeIndex > n) {
            activeIndex--;
        }
        // Only exercises renumber, among those sharing the deleted one's name id.
        if (t == 0) {
            renumberSets(nameId);
        }
    }

    /**
     * Adopts the given Vector as the list, so the argument must not be null. activeIndex and set
     * numbers are left unchanged.
     */
    public final void setActivities(Vector activities) {
        this.activities = activities;
        for(int i = 0; i < activities.size(); i++ ) {
            Task activity = (Task)this.activities.elementAt(i);
            activity.training = this;
        }
    }

    public Training(String name) {
        this.name = name;
    }

    public final String getName() {
        return name == null ? "" : name;
    }

    /**
     * Appends without touching set numbers or activeIndex.
     */
    public final void addActivity(Task activity) {
        activity.training = this;
        if (activities == null) {
            activities = new Vector();
        }
        activities.addElement(activity);
    }

    /**
     * After inserting an exercise, all sets with its name are renumbered 1..n in list order.
     * activeIndex stays on the same task: with active 2, inserting at 1 moves it to 3.
     */
    public final void insertActivity(Task activity, int index)
            throws RecordStoreException, RecordStoreFullException {
        activity.training = this;
        if (activities == null) {
            activities = new Vector();            
        }
        activities.insertElementAt(activity, index);
        // The sentinel is excluded so that "no active task" stays at -998.
        if (activeIndex != -998 && activeIndex >= index) {
            activeIndex++;
        }
        String name = activity.getName();
        if (activity.getType() == 0) {
            renumberSetsByName(name);
        }        
    }

    public final Task getActivity(int n) {
        // Out-of-range and negative indexes give null rather than an exception.
        if (activities == null || n >= activities.size() || n < 0) return null;
        return (Task)activities.elementAt(n);
    }

    public final Object getActiveActivity() {
        if (activities == null || activeIndex >= activities.size() || activeIndex < 0) return null;
        return activities.elementAt(activeIndex);
    }

    public final void notifyActivityChanged(Task activity) {
        // navigator must be set before this is called, otherwise it throws NullPointerException.
        this.navigator.onAlarm(activity);
    }

    public final void setActiveActivity(int index) {
        // The previously active task is finished before the new one is activated.
        if( activeIndex != -998 ) {
            Task activity = (Task)activities.elementAt(activeIndex);
            activity.finish();
        }
        activeIndex = index;
        // index is not range-checked. A bad index makes elementAt throw after the old task has
        // already been finished and activeIndex overwritten.
        Task activity = (Task)activities.elementAt(activeIndex);
        activity.activate();
    }

    public final int getActivityCount() {
        return activities != null ? activities.size() : 0;
    }

    /**
     * Counts tasks of every type whose name matches, not only exercises.
     */
    public final int countByName(String name) {
        int count = 0;
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Task task = (Task)activities.elementAt(i);
                String localName = task.getName();
                if (localName.equals(name)) {
                    count++;
                }
            }
        }
        return count;
    }

    public final void save() throws RecordStoreException,
            RecordStoreFullException, RecordStoreNotFoundException {
        // A fresh TrainingServer handles each save, and any record-store exception propagates to
        // the caller.
        TrainingServer server = new TrainingServer();
        server.saveActions(this, null);
    }

    // Throws ArrayIndexOutOfBoundsException when the activity is not in the list
    public final int indexOf(Task activity) {
        int i = 0;
        // Compares by reference, so only the exact instance stored in the list is found.
        while (activity != activities.elementAt(i) || i >= getActivityCount()) {
            i++;
        }
        return i;
    }

    /**
     * Numbers exercises with the given name id 1, 2, 3 in list order.
     */
    private void renumberSets(int nameId) {
        int i = 1;
        int x = getActivityCount();
        for(int n = 0; n < x; n++) {
            Task activity = (Task)activities.elementAt(n);
            if (activity.getType() == 0 && ((Exercise) activity).nameId == nameId) {
                ((Exercise) activity).setNumber = i;
                i++;
            }
        }
    }

    /**
     * Matches by name string, whereas renumberSets matches by name id.
     */
    private void renumberSetsByName(String name) {
        int i = 1;
        int x = getActivityCount();
        for (int n = 0; n < x; n++) {
            Task activity = (Task)activities.elementAt(n);
            if(activity.getType() == 0 && activity.getName().equals(name)) {
                ((Exercise) activity).setNumber = i;
                i++;
            }
        }
    }

    public final void renumberAllSets() {
        Vector exercises = new Vector();
        int x = getActivityCount();
        for (int n = 0; n < x; n++) {
            Task activity = (Task)activities.elementAt(n);
            if (activity.getType() == 0) {
                String name = activity.getName();
                // The list of names already seen makes each name renumber only once. For Squat,
                // Bench, Squat, the first Squat renumbers both Squats and the second is skipped.
                if (!exercises.contains(name)) {
                    renumberSetsByName(name);
                    exercises.addElement(name);
                }
            }
        }
    }

    /**
     * Returns 1 while any exercise is in state 0 or 1, and 2 otherwise. That includes a missing
     * list or a list holding only breaks, because break states are never read.
     */
    public final int getStatus() {
        if (activities == null) {
            return 2;
        }
        int x = activities.size();
        for( int n = 0; n < x; n++) {
            Task activity = (Task)activities.elementAt( n );
            if (activity.getType() == 0) {
                int state  = activity.state;
                if (state == 1 || state == 0) {
                    return 1;
                }
            }
        }
        return 2;
    }

    public final void renameSets(String name, String newName) {
        // Expects a non-null list. Only exercises are renamed, and their order and set numbers
        // stay the same.
        for(int i = 0; i < activities.size(); i++) {
            Task activity = (Task)activities.elementAt(i);
            int t = activity.getType();
            if (t == 0) {
                String localName = activity.getName();
                if (localName.equals(name)) {
                    activity.name = newName;
                }
            }
        }
    }

    /**
     * Matches tasks of every type, so the name of a break also counts.
     */
    public final boolean containsName(String name) {
        if (activities == null) {
            return false;
        }
        for (int n = 0; n < activities.size(); n++) {
            Task activity = (Task)activities.elementAt(n);
            String localName = activity.getName();
            if (localName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a new Countdown built from template after every task, then drops the trailing one. For
     * example, 3 tasks become 5: t, b, t, b, t. With fewer than 2 tasks the list is left as is.
     */
    public final void insertBreaks(Countdown template) {
        if (activities == null) {
            return;
        }
        int x = activities.size();
        if( x <= 1 ) return;

        Vector newActivities = new Vector();
        for( int i = 0; i < x; i++ ) {
            newActivities.addElement( activities.elementAt( i ));
            // Each gap gets its own new Countdown built from template. Its training field is set
            // here because it never passes through addActivity.
            Countdown b = new Countdown( template );
            b.training = this;
            newActivities.addElement( b );
        }
        // Drops the break added after the last task so that the list ends on a task.
        newActivities.removeElementAt( newActivities.size()-1 );
        activities = newActivities;
    }
}
