// Stand-in for ExoPlayer's OkHttp extension (extension-okhttp 2.19.1 is not served by the
// registry): a data source that loads over an OkHttp Call.Factory, with the members the SDK calls.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * open builds one OkHttp request from the DataSpec and keeps the response and its body stream;
 * read counts bytesLeft down; close releases both.
 */
public class OkHttpDataSource extends BaseDataSource {

  public static final class Factory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private String userAgent;
    private TransferListener transferListener;

    public Factory(Call.Factory callFactory) {
      this.callFactory = callFactory;
    }

    public Factory setUserAgent(String userAgent) {
      this.userAgent = userAgent;
      return this;
    }

    public Factory setTransferListener(TransferListener transferListener) {
      this.transferListener = transferListener;
      return this;
    }

    @Override
    public OkHttpDataSource createDataSource() {
      OkHttpDataSource dataSource = new OkHttpDataSource(callFactory, userAgent);
      if (transferListener != null) {
        dataSource.addTransferListener(transferListener);
      }
      return dataSource;
    }
  }

  private final Call.Factory callFactory;
  private final String userAgent;
  private DataSpec dataSpec;
  private Response response;
  private InputStream stream;
  private long bytesLeft;

  private OkHttpDataSource(Call.Factory callFactory, String userAgent) {
    super(/* isNetwork= */ true);
    this.callFactory = callFactory;
    this.userAgent = userAgent;
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    this.dataSpec = dataSpec;
    transferInitializing(dataSpec);
    Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
    for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
      request.header(header.getKey(), header.getValue());
    }
    // Unlike ExoPlayer's source, no Accept-Encoding: identity is sent when the DataSpec lacks
    // FLAG_ALLOW_GZIP, so OkHttp may gzip the transfer.
    if (userAgent != null) {
      request.header("User-Agent", userAgent);
    }
    if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
      String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
      request.header("Range", "bytes=" + dataSpec.position + "-" + end);
    }
    RequestBody body = dataSpec.httpBody == null ? null : RequestBody.create(dataSpec.httpBody, (MediaType) null);
    request.method(dataSpec.getHttpMethodString(), body);
    try {
      response = callFactory.newCall(request.build()).execute();
    } catch (IOException e) {
      throw HttpDataSource.HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
    }
    Map<String, List<String>> headers = response.headers().toMultimap();
    // A 416 also throws here; ExoPlayer treats a 416 at a position equal to the resource size as
    // an empty read.
    if (!response.isSuccessful()) {
      byte[] errorBody = response.body().bytes();
      int code = response.code();
      String message = response.message();
      closeQuietly();
      throw new HttpDataSource.InvalidResponseCodeException(code, message, null, headers, dataSpec, errorBody);
    }
    stream = response.body().byteStream();
    // A server that ignores the range answers 200 with the whole resource: skip to the position.
    if (response.code() == 200 && dataSpec.position != 0) {
      // One skip call must reach the position, where ExoPlayer reads on until it does.
      long skipped = stream.skip(dataSpec.position);
      if (skipped != dataSpec.position) {
        closeQuietly();
        throw new HttpDataSource.HttpDataSourceException(dataSpec, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
      }
    }
    long contentLength = response.body().contentLength();
    bytesLeft = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
        : contentLength == -1 ? C.LENGTH_UNSET : contentLength - (response.code() == 200 ? dataSpec.position : 0);
    transferStarted(dataSpec);
    return bytesLeft;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (length == 0) {
      return 0;
    }
    if (bytesLeft == 0) {
      return C.RESULT_END_OF_INPUT;
    }
    int toRead = bytesLeft == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesLeft);
    int read;
    try {
      read = stream.read(buffer, offset, toRead);
    } catch (IOException e) {
      throw HttpDataSource.HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_READ);
    }
    if (read == -1) {
      return C.RESULT_END_OF_INPUT;
    }
    if (bytesLeft != C.LENGTH_UNSET) {
      bytesLeft -= read;
    }
    bytesTransferred(read);
    return read;
  }

  @Override
  public Uri getUri() {
    return response == null ? null : Uri.parse(response.request().url().toString());
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return response == null ? super.getResponseHeaders() : response.headers().toMultimap();
  }

  @Override
  public void close() {
    if (stream != null) {
      closeQuietly();
      transferEnded();
    }
  }

  private void closeQuietly() {
    if (response != null) {
      response.close();
    }
    response = null;
    stream = null;
  }
}
