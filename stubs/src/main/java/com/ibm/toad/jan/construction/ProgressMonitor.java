// Stands in for com.ibm.toad.jan.construction.ProgressMonitor of the class-file analysis library
// (no registry serves it): the events of a whole-program run, sent to the watcher and written to
// the Log.
package com.ibm.toad.jan.construction;

import com.ibm.toad.jan.construction.builders.JavaInfoBuilder;
import com.ibm.toad.jan.coreapi.CG;
import com.ibm.toad.jan.coreapi.EHG;
import com.ibm.toad.jan.coreapi.RG;
import com.ibm.toad.utils.Log;

public class ProgressMonitor {

    public interface Watcher {
        void receive(Event e);
    }

    public static class Event {
        private final String text;

        Event(String text) { this.text = text; }
        public String toString() { return text; }
    }

    public static class Msg extends Event {
        Msg(String text) { super(text); }
    }

    public static class MiniMsg extends Event {
        MiniMsg(String text) { super(text); }
    }

    public static class Notice extends Event {
        Notice(String text) { super(text); }
    }

    public static class DoneProcessingAllClassFiles extends Event {
        public final JavaInfoBuilder jib;

        DoneProcessingAllClassFiles(JavaInfoBuilder jib) {
            super("done processing all class files");
            this.jib = jib;
        }
    }

    public static class Done extends Event {
        public final RG rg;
        public final EHG ehg;
        public final CG cg;

        Done(RG rg, EHG ehg, CG cg) {
            super("done");
            this.rg = rg;
            this.ehg = ehg;
            this.cg = cg;
        }
    }

    private static Watcher watcher;

    public static void setWatcher(Watcher w) {
        watcher = w;
    }

    static void send(Event e) {
        Log.println(e.toString());
        if (watcher != null) {
            watcher.receive(e);
        }
    }
}
