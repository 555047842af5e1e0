/*
 * Copies stored blobs into a freshly cleared "attachments" external file repository and opens an
 * e-mail chooser with them attached. Each id is loaded through the Blob DAO and written under a
 * name not yet used in the repository; if its content is absent, the blob is recorded as missing
 * instead. Only when nothing is missing is the send intent built, with recipients, the default
 * subject and the file URIs. Otherwise an information dialog lists the unique names of the missing
 * files and no mail is started.
 */
package cz.solmetro.sfa.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.io.ArticleRepository;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.io.ExternalFileRepository;
import cz.solmetro.amber.io.StandardArticle;
import cz.solmetro.amber.iterable.FirstOf;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.text.Joined;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShareBlobs implements Procedure<Void>
{
  private final Value<FragmentActivity> activity;
  private final Iterable<Text> emails;
  private final Iterable<UUID> blobIds;

  public ShareBlobs(final Value<FragmentActivity> activity, final Iterable<Text> emails, final Iterable<UUID> blobIds)
  {
    this.activity = activity;
    this.emails = emails;
    this.blobIds = blobIds;
  }

  @Override
  public void execute(final Void context) throws Exception
  {

    final ArticleRepository repository = new ExternalFileRepository(Application::getInstance, () -> "attachments");
    // Clearing first removes whatever a previous call left there, so the collision check below
    // only sees files written in this run.
    repository.deleteAll();
    final List<StandardArticle> aaticles = new ArrayList<>();
    final List<Blob> missingFiles = new ArrayList<>();
    for (final UUID id : blobIds)
    {
      final Blob blob = SfaApp.getInstance().getDao(Blob.class).load(id);
      StandardArticle indexed = new StandardArticle(repository, blob.getOriginalName());
      // The counter prefix is two digits and starts at 01: if "a.jpg" is taken, "01_a.jpg" is
      // tried next, then "02_a.jpg".
      AtomicInteger index = new AtomicInteger(1);
      // find a file name not yet used in the repository
      while (indexed.exists())
        indexed = new StandardArticle(repository, String.format(Locale.ROOT, "%02d", index.getAndAdd(1)) + "_" + blob.getOriginalName());

      final BlobArticle article = new BlobArticle(Application::getInstance, () -> blob);
      if (article.exists())
      {
        indexed.save(article.get());
        // Added only if the save actually produced a file.
        if (indexed.exists())
          aaticles.add(indexed);
      }
      else
        missingFiles.add(blob);
    }
    if (missingFiles.size() == 0)
    {
      // SEND_MULTIPLE when any file was saved, plain SEND otherwise; the rfc822 type aims the
      // chooser at mail apps.
      final Intent i = new Intent(aaticles.size() > 0 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
      i.setType("message/rfc822");

      final List<String> emailsList = new IterableAsList<>(new Mapped<>(Text::asString, emails));
      if (emailsList.size() > 0)
      {
        final String[] emailArray = new String[emailsList.size()];
        emailsList.toArray(emailArray);
        i.putExtra(Intent.EXTRA_EMAIL, emailArray);
      }
      final String subject = Setting.getDefaultEmailSubjectMobile();
      if (subject != null)
      {
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
      }
      if (aaticles.size() > 0)
      {
        final ArrayList<Uri> uri = new ArrayList<>();
        for (final StandardArticle file : aaticles)
          uri.add(file.uri());
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
      }
      // Lets the chosen app read and write the repository URIs passed in EXTRA_STREAM.
      i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      activity.value().startActivity(Intent.createChooser(i, activity.value().getString(R.string.client_selection)));
    }
    else
    {
      // Names are joined as "x, y a z": all but the last are separated by commas and the last
      // follows " a ". The plural resource is chosen by the number of missing files.
      InformationDialog.newInstance(null, activity.value().getString(R.string.send_by_mail),
          activity.value().getResources().getQuantityString(R.plurals.blob_files_not_found, missingFiles.size(),
              new Joined(" a ", new Text[] {
                  new Joined(", ", new Mapped<>(t -> t::getUniqueName, new FirstOf<>(missingFiles.size() - 1, missingFiles))),
                  () -> missingFiles.get(missingFiles.size() - 1).getUniqueName()
              })
                  .asString()),
          activity.value().getString(R.string.ok)).show(activity.value().getSupportFragmentManager(), "Error");
    }
  }
}
