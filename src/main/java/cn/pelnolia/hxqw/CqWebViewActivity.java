package cn.pelnolia.hxqw;

/**
 * 落地页，与 WebViewActivity 相同，打开 "codaUrl"
 */
public class CqWebViewActivity extends WebViewActivity
{
}
