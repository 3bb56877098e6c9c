/*
 * Describes one HTTP request (URL, method, headers, body) that can pass between Android components
 * as a Parcelable and be kept in local storage. writeToParcel writes url, method and body, then
 * the header count followed by each key and value, and CREATOR reads them back in exactly that
 * order, so both sides must change together.
 */
package ispring.playerapp.tincan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class TincanRequest implements Parcelable
{
  public final String url;
  public final String method;
  public final Map<String, String> headers;
  public final String postData;

  /**
   * Id of the stored database copy: TincanStorage sets it after an insert and resets it to 0 after
   * a delete, so 0 means not stored. It is not written to the parcel, so a request rebuilt by
   * CREATOR starts at 0.
   */
  private int m_modelId;

  public TincanRequest(final String destinationUrl, final String method,
      final Map<String, String> headers, final String postData)
  {
    this.url = destinationUrl;
    this.method = method;
    this.headers = headers;
    this.postData = postData;
  }

  public int getModelId()
  {
    return m_modelId;
  }

  public void setModelId(int modelId)
  {
    m_modelId = modelId;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(url);
    dest.writeString(method);
    dest.writeString(postData);
    dest.writeInt(headers.size());
    for (Map.Entry<String, String> entry : headers.entrySet())
    {
      dest.writeString(entry.getKey());
      dest.writeString(entry.getValue());
    }
  }

  public static final Parcelable.Creator<TincanRequest> CREATOR =
      new Parcelable.Creator<TincanRequest>()
  {
    public TincanRequest createFromParcel(Parcel source)
    {
      String destinationUrl = source.readString();
      String method = source.readString();
      String postData = source.readString();
      int headersCount = source.readInt();
      Map<String, String> headers = new HashMap<String, String>(headersCount);
      for (int i = 0; i < headersCount; ++i)
      {
        headers.put(source.readString(), source.readString());
      }
      return new TincanRequest(destinationUrl, method, headers, postData);
    }

    public TincanRequest[] newArray(int size)
    {
      return new TincanRequest[size];
    }
  };
}
