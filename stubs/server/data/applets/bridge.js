// The page side of the bridge, packed into every applet zip: a call goes out as prompt(request, "EpointJSBridge");
// the answer comes back through EpointJSBridge._handleMessageFromNative({responseId, responseData}).
window.EpointJSBridge = {
  seq: 0, callbacks: {},
  invoke: function (api, method, params, cb) {
    var port = String(++this.seq);
    this.callbacks[port] = cb;
    prompt(JSON.stringify({apiName: api, methodName: method, port: port, params: params || {}}), "EpointJSBridge");
  },
  _handleMessageFromNative: function (res) {
    var cb = this.callbacks[res.responseId];
    if (cb) cb(res.responseData);
  }
};
// each page tells the container when it is loaded (the container then shows it)
document.addEventListener('DOMContentLoaded', function () {
  EpointJSBridge.invoke('event', 'dispatchEventToNative', {key: 'DOMContentLoaded'});
});
