/*
 * Wraps one FragmentManager to swap fragments into a container view and to remove a fragment. A
 * fragment can be passed in as an instance, or created from its class with either arguments or PDF
 * bytes. Each method builds and commits its own transaction, and the tag and optional back stack
 * entry are named after the class's simple name. A null manager turns every call into a no-op.
 * Creation by class uses reflection, which needs a public no-argument constructor.
 */
package app.helpers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.explorer.PdfRendererFragment;
import app.explorer.PdfViewFragment;

/**
 * This is a Fragment Navigator which is responsible for replacing
 * fragments in a container
 */
public class FragmentNavigator {

    /**
     * Set once in the constructor. It may be null, and each method checks for that before acting.
     */
    private FragmentManager fragmentManager;

    public FragmentNavigator(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * A null fragmentManager makes every method here a no-op. The simple class name is the tag
     * and, when addToBackStack is true, is also passed to addToBackStack, so two fragments of one class share a
     * tag.
     */
    public void replaceFragment(Fragment fragment,
                                Bundle bundle,
                                int containerId,
                                boolean addToBackStack) {
        if (fragmentManager != null) {
            String fragmentName = fragment.getClass().getSimpleName();
            // Arguments are attached before the commit so the fragment has them when the
            // transaction runs.
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction =
                    fragmentManager
                            .beginTransaction();
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(fragmentName);
            }
            fragmentTransaction.replace(containerId, fragment, fragmentName);
            // commit() is asynchronous, so the swap happens later on the main thread. Committing
            // after the host has saved its state throws IllegalStateException.
            fragmentTransaction.commit();
        }
    }

    public void replaceFragmentOfClass(Class<? extends Fragment> cls,
                                       Bundle bundle,
                                       int containerId,
                                       boolean addToBackStack) {
        if (fragmentManager != null) {
            String fragmentName =
                    cls.getSimpleName();

            Fragment fragment = null;

            try {
                // If reflection fails, the exception is printed and the transaction is dropped
                // without a commit, so the screen stays as it was.
                fragment = cls.newInstance();
                fragment.setArguments(bundle);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            FragmentTransaction fragmentTransaction =
                    fragmentManager
                            .beginTransaction();
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(fragmentName);
            }
            if (fragment != null) {
                fragmentTransaction.replace(containerId, fragment, fragmentName);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Takes the fragment out of its container.
     */
    public void remove(Fragment fragment) {
        if (fragmentManager != null) {
            // The removal is not added to the back stack, so Back cannot bring the fragment back.
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    public void replaceFragmentOfClassWithData(Class<? extends Fragment> cls,
                                               byte[] data,
                                               int containerId,
                                               boolean addToBackStack) {
        if (fragmentManager != null) {
            String fragmentName =
                    cls.getSimpleName();

            Fragment fragment = null;

            try {
                fragment = cls.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            FragmentTransaction fragmentTransaction =
                    fragmentManager
                            .beginTransaction();
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(fragmentName);
            }
            if (fragment != null) {
                // Any class other than PdfViewFragment goes to the PdfRendererFragment cast, which
                // throws ClassCastException for a class of neither type.
                if (fragment instanceof PdfViewFragment) {
                    ((PdfViewFragment) fragment).setPdfBytes(data);
                } else {
                    ((PdfRendererFragment) fragment).setPdfBytes(data);
                }
                fragmentTransaction.replace(containerId, fragment, fragmentName);
                fragmentTransaction.commit();
            }

        }
    }
}
