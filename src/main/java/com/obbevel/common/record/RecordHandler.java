/*
 * Ends a game by comparing its score with the stored best and showing a dialog, then runs the
 * optional flow that sends a score to a global score service. finishGame leads to submitToGlobal,
 * which asks for a name, and then to submitRecord, which sends the score in the background and
 * reports back through a Handler. showHighScoreDialog can enter the same chain later. All of these
 * read and write the SavesHandler given here and reach the context and restart through
 * DataProvider's common handler. A stored global score of -1 marks a best that can still be
 * submitted.
 */
package com.obbevel.common.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obbevel.common.Game;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.score.ScoreSubmitThread;
import com.obbevel.common.sound.SoundManager;

public class RecordHandler {
    /**
     * Any other mode value skips both record checks, so the game ends with the try-again dialog
     * showing the classic best.
     */
    public static final int GAME_MODE_CLASSIC = 100;
    public static final int GAME_MODE_TIME = 101;

    SavesHandler saves;

    public RecordHandler(SavesHandler saves) {
        this.saves = saves;
    }

    public void finishGame(int mes, int gameMode, Game game, String saveAddon) {
        finishGame(mes, gameMode, game, saveAddon, true);

    }

    /**
     * Only a strictly higher score counts: with a stored best of 500, a score of 500 shows the
     * try-again dialog, while 501 replaces the best and offers submission.
     */
    public void finishGame(int mes, int gameMode, Game game, String saveAddon, boolean playSound) {
        if (playSound) {
            SoundManager.getInstance().playSound(4);
        }
        final DataProvider provider = DataProvider.getInstance();
        boolean newRecord = false;

        // Read before the mode checks, so the try-again message for any non-timed mode shows the
        // classic best.
        int savedHighScore = saves.getSavedScore();
        if (gameMode == GAME_MODE_CLASSIC) {

            if (game.getGameScore() > savedHighScore) {
                saves.setSavedScore(game.getGameScore());
                // Only the classic best keeps saveAddon; the timed branch stores the score alone,
                // and showHighScoreDialog later submits this classic addon.
                saves.setSavedAddon(saveAddon);
                newRecord = true;
            }
        }
        if (gameMode == GAME_MODE_TIME) {

            // Timed mode replaces the comparison base, so its dialog shows the timed best instead.
            savedHighScore = saves.getSavedScoreTimed();

            if (game.getGameScore() > savedHighScore) {
                saves.setSavedScoreTimed(game.getGameScore());
                newRecord = true;
            }
        }

        if (newRecord) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(DataProvider.getInstance().getCommonHandler().getContext());
            builder.setTitle(mes);
            String newHighscore = String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.new_highscore), game.getGameScore());
            int pos = GlobalPositionServiceOptimal.getWorldPosition(game.getGameScore());
            // A rank above 100, such as 250, is formatted with worlds_top. A rank from 1 to 100,
            // such as 42, is appended as the bare number, and zero or below shows world_na.
            String worldPos = provider.getCommonHandler().getContext().getResources().getString(R.string.worlds_rank) + " "
                    + (pos>0?(pos > 100? String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.worlds_top), pos) : pos):provider.getCommonHandler().getContext().getResources().getString(R.string.world_na));
            builder.setMessage(newHighscore + "\n"
                    + worldPos)
                    .setCancelable(false)
                    .setPositiveButton(R.string.submit_high_score, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The game is not restarted here; the later name prompt or its result
                            // dialogs call start.
                            submitToGlobal(game.getGameScore(), gameMode, saveAddon);
                        }
                    })
                    .setNegativeButton(R.string.new_game, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining resets the marker to -1, so the high score dialog will
                            // offer to submit this best later.
                            saves.setGlobalSavedScore(-1);

                            dialog.dismiss();
                            provider.getCommonHandler().start();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Anything thrown while this dialog is built or shown is printed and swallowed; no
            // dialog then appears and start is not called.
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(DataProvider.getInstance().getCommonHandler().getContext());
                builder.setTitle(mes);

                String yourScores = String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.your_scores), game.getGameScore(), savedHighScore);
                builder.setMessage(yourScores)
                        .setCancelable(false)
                        .setNegativeButton(R.string.dialog_try_again, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                provider.getCommonHandler().start();
                            }
                        })
                        ;
                AlertDialog alert = builder.create();
                // getWindow is called before show to set the trans drawable as the dialog
                // background.
                alert.getWindow().setBackgroundDrawableResource(R.drawable.trans);
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefills the last used name from saves. OK stores the typed name and passes it to
     * submitRecord, while Cancel marks the score unsubmitted and restarts the game.
     */
    private void submitToGlobal(final int score, final int gameMode, final String saveAddon) {
        DataProvider mDataProvider = DataProvider.getInstance();
        final ICommonHandler gameHandler = mDataProvider.getCommonHandler();
        final LayoutInflater factory = LayoutInflater.from(gameHandler.getContext());
        final View textEntryView = factory.inflate(R.layout.score_submit, null);
        final EditText input = (EditText) textEntryView.findViewById(R.id.username_edit);
        input.setText(saves.getSavedNameForScore());

        AlertDialog alert = new AlertDialog.Builder(gameHandler.getContext())
                .setIcon(android.R.drawable.ic_menu_gallery)
                .setTitle(R.string.dialog_record_name_title)
                .setView(textEntryView)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked OK: remember the name and submit the score */
                        EditText input = (EditText) textEntryView.findViewById(R.id.username_edit);
                        dialog.dismiss();

                        // The name is saved even if the submission later fails, so the next prompt
                        // offers it again.
                        saves.setSavedNameForScore(input.getText().toString());

                        submitRecord(input.getText().toString(), score, gameMode, saveAddon);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked cancel: start a new game */
                        saves.setGlobalSavedScore(-1);
                        dialog.dismiss();
                        gameHandler.start();
                    }
                })
                .create();
        alert.show();
    }

    private void submitRecord(final String name, final int score, final int gameMode, final String saveAddon) {
        DataProvider mDataProvider = DataProvider.getInstance();
        final ICommonHandler gameHandler = mDataProvider.getCommonHandler();
        // Indeterminate progress stays up until the Handler below receives the thread's message.
        final ProgressDialog progress = ProgressDialog
                .show(gameHandler.getContext(), "", gameHandler.getContext().getResources().getString(R.string.wait_for_service_reply), true);
        // Any mode other than GAME_MODE_TIME is sent as classic.
        final String gameType = gameMode == GAME_MODE_TIME ? "timed" : "classic";
        final ScoreService service = new ScoreService(mDataProvider.getGameName(), gameType, saves.getDeviceId(), name, score, saveAddon);
        // A Handler made with no arguments binds to this thread's Looper, so handleMessage and its
        // dialogs run on the calling thread rather than in ScoreSubmitThread.
        final ScoreSubmitThread thread = new ScoreSubmitThread(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progress.dismiss();
                // arg1 equal to 1 is success; any other value takes the failure path.
                if (msg.arg1 == 1) {
                    // A stored non-negative score hides the submit button in showHighScoreDialog,
                    // which offers the classic best.
                    if (gameMode != GAME_MODE_TIME)
                        saves.setGlobalSavedScore(score);
                    gameHandler.showRecords(gameType, true);
                } else {
                    // On failure the marker goes back to -1, so the score can be submitted again
                    // from the high score dialog.
                    saves.setGlobalSavedScore(-1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(gameHandler.getContext());
                    builder.setTitle(R.string.submit_score_error);
                    builder.setMessage(R.string.conn_to_globalscores_failed)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Close only restarts the game; AlertDialog itself dismisses
                                    // the dialog when a button is clicked.
                                    gameHandler.start();
                                }
                            });
                    AlertDialog dialog = builder.create();

                    dialog.show();
                }
            }
        }, service);
        thread.start();
    }

    /**
     * Always shows the classic best and its world position, whatever gameMode is; gameMode only
     * tags the optional submission.
     */
    public void showHighScoreDialog(final int gameMode) {
        DataProvider mDataProvider = DataProvider.getInstance();
        final ICommonHandler gameHandler = mDataProvider.getCommonHandler();
        AlertDialog.Builder builder = new AlertDialog.Builder(gameHandler.getContext());
        builder.setTitle(R.string.highscores);
        String string = String.format(gameHandler.getContext().getResources().getString(R.string.best_result), saves.getSavedScore());
        int pos = GlobalPositionServiceOptimal.getWorldPosition(saves.getSavedScore());
        String worldPos = gameHandler.getContext().getResources().getString(R.string.worlds_rank) + " "
                + (pos>0?(pos > 100? String.format(gameHandler.getContext().getResources().getString(R.string.worlds_top), pos) : pos):gameHandler.getContext().getResources().getString(R.string.world_na));
        builder.setMessage(string + "\n" + worldPos)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    // An empty listener is enough, because AlertDialog buttons close the dialog on
                    // click.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Submit is offered only while the marker is -1; a successful non-timed submission stores
        // the score there and hides the button.
        if (saves.getGlobalSavedScore() == -1)
            builder.setNeutralButton(R.string.submit_high_score, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Sends the stored classic best and its addon, not the score of the last game
                    // played.
                    submitToGlobal(saves.getSavedScore(), gameMode, saves.getSavedAddon());
                }
            });

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

}
