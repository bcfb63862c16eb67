package com.lanbelor.xds.metadata;

import com.lanbelor.xds.util.DateFormater;

import java.util.Calendar;
import java.util.List;

public class SubmissionSetMetadata
extends Metadata
{
	private static final long serialVersionUID = 6996075141507481059L;

	//UniqueID wird automatisch erzeugt
	public SubmissionSetMetadata()
	{
		this.createUniqueID();
	}

	//Document Meta Daten
	private String source_id = null;
	private String submission_time = null;
	/**
	 * Both setters keep this in step with submission_time.
	 */
	private Calendar submission_time_calendar = null;
	private List<AuthorMetadata> authorMetadata = null;
	private IHEClassification content_type_code = null;
	private List<IntendedRecipient> recipients = null;
	
	//RelatedDocument
	private String submission_set_uuid = null;
	
	/**
	 * Returns the Source ID of the SubmissionSet.
	 */
	public String getSourceID()
	{
		return source_id;
	}

	/**
	 * Setzt die SourceID des SubmissionSets.
	 * @param source_id
	 */
	public void setSourceID(String source_id)
	{
		this.source_id = source_id;
	}

	public String getSubmissionTime()
	{
		return submission_time;
	}

	public Calendar getSubmissionTimeCalendar()
	{
		return submission_time_calendar;
	}
	
	/**
	 * Setzt die Submission Time als Calendar und String.
	 * @param calendar
	 */
	public void setSubmissionTime(Calendar calendar)
	{
		// A null calendar makes formatDate return null, so both fields are cleared together.
		// Otherwise the stored string is the UTC form, e.g. 20110411155929.
		String date_time = DateFormater.formatDate(calendar);
		
		if (date_time != null)
		{
			this.submission_time = date_time;
			this.submission_time_calendar = calendar;
		}
		else
		{
			this.submission_time = null;
			this.submission_time_calendar = null;			
		}
	}
	
	public void setSubmissionTime(String submission_time)
	{
		// Null or empty input clears both fields. Otherwise the string is kept as given and the
		// calendar is parsed as UTC. If parsing fails, the calendar is null while the string stays
		// set.
		if (submission_time == null || submission_time.length() == 0)
		{
			this.submission_time = null;
			this.submission_time_calendar = null;
		}
		else
		{
			this.submission_time = submission_time;
			this.submission_time_calendar = DateFormater.parseDate(submission_time);
		}
	}
	
	/**
	 * Gibt Identifikationsdaten der Person die an der Veroeffnetlichung des SubmissionSets beteiligt war an.
	 * @return the author
	 */
	public List<AuthorMetadata> getAuthor()
	{
		return authorMetadata;
	}

	/**
	 * Setzt Identifikationsdaten der Person die an der Veroeffnetlichung des SubmissionSets beteiligt war an.
	 * @param author the author to set
	 */
	public void setAuthor(List<AuthorMetadata>author)
	{
		// Stores the caller's list itself, not a copy; setIntendedRecipients does the same.
		this.authorMetadata =  author;
	}
	
	/**
	 * Gibt den Code welcher die Art des Inhaltes oder des Ereignisses bezeichnet aus.
	 * @return
	 */
	public IHEClassification getContentTypeCode()
	{
		return content_type_code;
	}

	/**
	 * Setzt den Code welcher die Art des Inhaltes oder des Ereignisses bezeichnet.
	 * @param content_type_code
	 */
	public void setContentTypeCode(IHEClassification content_type_code)
	{
		this.content_type_code = content_type_code;
	}

	/**
	 * Setzt die UUID einen Submissions Sets, zum registrieren einer verwandten Relation (zum Ersetzten eines existierenden Objektes)
	 * @param uuid
	 */
	public void setSubmissionSetReferenceID(String uuid)
	{
		this.submission_set_uuid = uuid;
	}
	
	/**
	 * Returns the UUID des Relatierten Submissions Sets
	 * @return
	 */
	public String getSubmissionSetReferenceID()
	{
		return submission_set_uuid;
	}
	
	/**
	 * Setzt die Beabsichtigte Empfänger des Submission Sets
	 * @param recipients
	 */
	public void setIntendedRecipients(List<IntendedRecipient> recipients)
	{
		this.recipients = recipients;
	}
	
	/**
	 * Gibt die Beabsichtigte Empfänger des Submission Sets
	 * @return recipients
	 */
	public List<IntendedRecipient> getIntendedRecipients()
	{
		return recipients;
	}

	@Override
	public String toString()
	{
		return this.toString("");
	}

	/**
	 * tab is prepended to every line so the block can be nested, and authors get one more tab.
	 */
	public String toString(String tab)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("\n" + tab + "--> SubmissionSet Metadata <--");

		//UUID, Title, CreationTime
		buffer.append(super.toString(tab));

		//Source ID und Submission Time
		buffer.append("\n\t" + tab + "Source ID:                " + this.source_id);
		buffer.append("\n\t" + tab + "Submission Time:          " + this.submission_time);
		
		//Author
		if (this.authorMetadata != null)
		{
			// Null lists are skipped, and an empty list prints nothing.
			for(AuthorMetadata author : authorMetadata)
			{
				buffer.append("\t" + tab + author.toString("\t" + tab));
			}
		}
		
		//Intended Recipients
		if (this.recipients != null)
		{
			for(IntendedRecipient recipient : recipients)
			{
				buffer.append("\n\t" + tab + "Intendend Recipient:        " + recipient);
			}
		}

		buffer.append("\n\t" + tab + "ContentTypeCode:          " + this.content_type_code);
		
		return buffer.toString();
	}
}
