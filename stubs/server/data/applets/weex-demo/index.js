// A Weex card and page bundle: it shows a line of text, asks the app for its id through the "ejs" module,
// listens for the other cards' notifications and tells them when it is tapped.
var ejs = weex.requireModule('ejs');
var globalEvent = weex.requireModule('globalEvent');
var seq = 0, callbacks = {};

function invoke(api, method, params, cb) {
  var port = String(++seq);
  callbacks[port] = cb;
  ejs.postMessage(JSON.stringify({apiName: api, methodName: method, port: port, params: params || {}}));
}

globalEvent.addEventListener('onJSAPIResponse', function (res) {
  var cb = callbacks[res.responseId];
  if (cb) cb(res.responseData);
});

new Vue({
  el: '#root',
  data: {text: 'Weex 示例', note: ''},
  template: '<div @click="tap"><text>{{text}}</text><ecwx-html-text :text="note"></ecwx-html-text></div>',
  created: function () {
    var self = this;
    invoke('miniH5', 'getAppId', {}, function (r) { self.text = 'Weex 示例 ' + r.data.appId; });
    ejs.postMessage(JSON.stringify({apiName: 'card', methodName: 'registerNotification', port: 'n', params: {}}),
      function (n) { self.note = n.message; });
  },
  methods: {
    tap: function () { invoke('card', 'sendNotification', {message: '<span style="color: rgb(0, 128, 255);">已更新</span>'}); }
  }
});
