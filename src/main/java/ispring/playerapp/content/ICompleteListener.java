/*
 * Single callback telling whether an operation finished successfully.
 */
package ispring.playerapp.content;

public interface ICompleteListener {
   void onComplete(boolean success);
}
